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
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationPresentationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationReplicationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamValue;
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
import com.miremex.objectmodel.elements.graphical.analysis.data.OMAbstractDataElement;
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
import java.util.TreeSet;
import java.util.stream.Collectors;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

/**
 * Text fragments for assembling generated Java source. Fields with equal text are still separate
 * fields, so editing one changes only the fragment that field supplies.
 */
// String templates used to generate code for histograms, data updaters, view areas, fonts, colors,
// shape creation and persistent elements.
/**
 * Fragments of generated Java source, joined together when the model code is written.
 */
/**
 * Produces experiment source text from string fragments defined as instance fields. All line
 * breaks in those fragments use this instance's lineSeparator.
 */
/**
 * Holds tables that let switch statements over these enums branch on fixed case numbers instead of
 * raw ordinals, so reordering an enum's constants does not change which branch runs.
 */
public class CodeTemplates4 extends CodeGeneratorBase {
    // When set, used instead of the platform line separator in the generated code.
  /**
   * The override is read each time an instance is constructed, while its field initializers run.
   * Changing it later has no effect on existing instances. When it is null, the line.separator
   * system property is used.
   */
    protected static String lineSeparatorOverride;
    /**
     * Read once per instance, when the object is built, so setting lineSeparatorOverride later
     * only affects instances created afterwards. Java runs field initializers in declaration
     * order, so this field must stay above every field that concatenates it; any field placed
     * above it would see null and embed the text "null".
     */
	/**
	 * Instance fields are initialized in textual order, so this field must stay declared above
	 * every field that uses it. A non-null lineSeparatorOverride wins; otherwise each instance
	 * reads the platform separator once, when it is constructed.
	 */
	/**
	 * Every field below is built from this value when the instance is created, so a later change
	 * to lineSeparatorOverride does not reach them. Java also rejects a forward reference to it in
	 * these initializers, so it must stay the first field.
	 */
  /**
   * Line separator used in generated code; the system one unless an override is set.
   */
  /**
   * Resolved once per instance, during construction: a null override means the platform
   * "line.separator" property. This declaration must stay above every fragment that concatenates
   * it. Instance initializers run in textual order, and a simple-name forward reference does not
   * compile.
   */
  /** line-break symbol which is used in auto-generated sources */
    public final String lineSeparator = CodeTemplates4.lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : CodeTemplates4.lineSeparatorOverride;
    protected final String emptyText = "";
    protected final String newline2 = lineSeparator;
    protected final String javadocOpen2 = "/**";
    protected final String newline3 = lineSeparator;
    protected final String javadocLinePrefix = " * ";
    protected final String newline4 = lineSeparator;
    protected final String javadocClose = " */ ";
    protected final String newline5 = lineSeparator;
    protected final String newline6 = lineSeparator;
    /**
     * The inserted number is followed by "L;", so it must be written without its own suffix.
     */
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String longLiteralSuffix = "L;";
    protected final String newline7 = lineSeparator;
    protected final String genericOpen = "<";
    protected final String commaSpace2 = ", ";
    protected final String newline8 = lineSeparator;
  /**
   * Every template below reads lineSeparator. Java runs field initializers in declaration order
   * and rejects forward references, so lineSeparator has to stay declared above all of them.
   */
  /**
   * Every fragment is a final instance field, so the ones built from lineSeparator carry this
   * instance's separator. Several names hold identical text, such as the comma separators; each is
   * a separate field, so editing one leaves the others unchanged.
   */
    protected final String space = " ";
    protected final String newline9 = lineSeparator;
    protected final String genericClose = ">";
    protected final String commaSpace3 = ", ";
    protected final String space3 = " ";
    protected final String commaSpace4 = ", ";
    protected final String commaSpace5 = ", ";
    protected final String commaSpace6 = ", ";
    protected final String commaSpace7 = ", ";
    protected final String commaSpace8 = ", ";
    protected final String indent4Newline = lineSeparator + "    ";
    protected final String shapePrefix = "shape.";
    protected final String setPrefix = "set";
    protected final String openParen6 = "(";
    protected final String newline10 = lineSeparator;
    protected final String space4 = " ";
    protected final String closeParenSemicolonNewline = lineSeparator + ");";
    /**
     * The braces scope _min and _max, so the range fragment can be emitted more than once in one
     * method without duplicate local variables.
     */
    protected final String openBraceSpaced = lineSeparator + "    {";
    protected final String indent6Newline = lineSeparator + "      ";
    protected final String doubleMinDecl = lineSeparator + "      double _min = ";
    protected final String newline11 = lineSeparator;
    protected final String space5 = " ";
    protected final String semicolon6 = ";";
    protected final String getMinCall = "getMin();";
    protected final String indent6Newline2 = lineSeparator + "      ";
    protected final String doubleMaxDecl = lineSeparator + "      double _max = ";
    protected final String newline12 = lineSeparator;
    protected final String space6 = " ";
    protected final String semicolon7 = ";";
    protected final String getMaxCall = "getMax();";
    protected final String indent6Newline3 = lineSeparator + "      ";
    /**
     * Closes the block opened by openBraceSpaced. It relies on _min and _max having been declared
     * by doubleMinDecl and doubleMaxDecl inside that block.
     */
    protected final String setRangeBlockEnd = "setRange( _min, _max );" + lineSeparator + "    }";
    protected final String indent4Newline2 = lineSeparator + "    ";
    protected final String shapePrefix2 = "shape.";
    protected final String setPrefix2 = "set";
    protected final String openParen2 = "(";
    protected final String newline13 = lineSeparator;
    protected final String space7 = " ";
    protected final String closeParenSemicolonNewline2 = lineSeparator + ");";
    /**
     * The flag is read from a method whose name is built from an underscore, the inserted name and
     * "_Visible()".
     */
    protected final String visibleDecl = lineSeparator + "    boolean _visible = ";
    protected final String underscore = "_";
    protected final String visibleSuffix = "_Visible();";
    protected final String newline14 = lineSeparator;
    protected final String space8 = " ";
    protected final String semicolon32 = lineSeparator + ";";
    protected final String indent4Newline3 = lineSeparator + "    ";
    protected final String shapePrefix3 = "shape.";
    /**
     * Leaves the if block open; a later fragment must close it. blockCloseTab uses the same
     * space-and-tab indent.
     */
    protected final String setVisibleBlock = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    /**
     * Each loop declares indexPt in its own for header, so the X, Y and Z loops can follow one
     * another in one method.
     */
    protected final String forLoopXStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefix4 = "shape.";
    protected final String getNPointsXLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix5 = "shape.";
    protected final String setPointDxCall = "setPointDx( indexPt, ";
    protected final String newlineBeforeDx = lineSeparator;
    protected final String space9 = " ";
    protected final String setPointDxEnd = lineSeparator + ");" + lineSeparator + "     }";
    protected final String forLoopYStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefixF = "shape.";
    protected final String getNPointsYLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix7 = "shape.";
    protected final String setPointDyPrefix = "setPointDy( indexPt, ";
    protected final String newline16 = lineSeparator;
    protected final String space10 = " ";
    protected final String yLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String forLoopZStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String shapePrefix8 = "shape.";
    protected final String getNPointsZLoop = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String shapePrefix9 = "shape.";
    protected final String setPointDzCall = "setPointDz( indexPt, ";
    protected final String newline17 = lineSeparator;
    protected final String space11 = " ";
    protected final String zLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    /**
     * The braces scope value and percent, so repeated emission in one method does not redeclare
     * them. blockClose ends the block.
     */
    protected final String valueBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String shapePrefix10 = "shape.";
    protected final String getValueCall = "getValue();" + lineSeparator + "      int percent = ";
    protected final String shapePrefix11 = "shape.";
    protected final String getPercentCall = "getPercent();";
    protected final String blockClose = lineSeparator + "    }";
    protected final String blockCloseTab = lineSeparator + " \t}";
    protected final String newline18 = lineSeparator;
    protected final String space12 = " ";
    protected final String semicolon4 = ";";
    protected final String newline19 = lineSeparator;
    protected final String equalsSpaced = " = ";
    protected final String hyperArrayNew = "new HyperArray( new double[] ";
    protected final String newline20 = lineSeparator;
    protected final String space13 = " ";
    protected final String newline21 = lineSeparator;
    protected final String commaSpace9 = ", ";
    protected final String closeParenSpace = " )";
    protected final String semicolon52 = ";";
    protected final String newline22 = lineSeparator;
    protected final String equalsSpaced2 = " = ";
    protected final String convertToOpen = ".convertTo( ";
    protected final String commaSpace10 = ", ";
    protected final String closeParenSemicolon3 = " );";
    protected final String newline23 = lineSeparator;
    protected final String returnKeyword = "return ";
    protected final String semicolon6b = ";";
    protected final String newline24 = lineSeparator;
    protected final String doubleKeyword = "double ";
    protected final String equalsSpaced3 = " = ";
    protected final String newline25 = lineSeparator;
    protected final String space14 = " ";
    protected final String newline26 = lineSeparator;
    protected final String semicolon7b = ";";
    protected final String newline27 = lineSeparator;
    protected final String equalsSpaced4 = " = ";
    protected final String convertToOpen2 = ".convertTo( ";
    protected final String commaSpace11 = ", ";
    protected final String closeParenSemicolon4 = " );";
    protected final String newline28 = lineSeparator;
    protected final String space15 = " ";
    protected final String equalsSpaced5 = " = ";
    protected final String nullSemicolon = "null;";
    protected final String lambdaArrow = " -> ";
    protected final String openBrace2 = "{";
    protected final String newline29 = lineSeparator;
    /**
     * The lambda body declares _value, converts it in place and returns it. lambdaEnd closes both
     * the body and the statement.
     */
    protected final String doubleValueDecl = "double _value = ";
    protected final String newline30 = lineSeparator;
    protected final String space16 = " ";
    protected final String newline31 = lineSeparator;
    protected final String semicolon8 = ";";
    protected final String newline32 = lineSeparator;
    protected final String valueAssign = "_value = ";
    protected final String convertToValue = ".convertTo( _value, ";
    protected final String closeParenSemicolon5 = " );";
    protected final String newline33 = lineSeparator;
    protected final String returnValue = "return _value;";
    protected final String lambdaEnd = "};";
    protected final String newline34 = lineSeparator;
    protected final String space17 = " ";
    protected final String objectTypeName2 = "Object";
    protected final String indent3Tabs = lineSeparator + "\t\t\t";
    protected final String setCallDot = ".set( ";
    protected final String indent8 = lineSeparator + "        ";
    protected final String setUnderscorePrefix = "set_";
    protected final String openParenSpace = "( ";
    protected final String indent8b = lineSeparator + "        ";
    protected final String equalsSpaced6 = " = ";
    /**
     * Each conversion expression reads a variable named value, so generated code using one of them
     * needs value in scope.
     */
    protected final String parseDoubleExpr = "Double.parseDouble(value)";
    protected final String parseIntExpr = "Integer.parseInt(value)";
    protected final String valueName = "value";
    protected final String stringValueOfExpr = "String.valueOf(value)";
    protected final String intCastExpr = "(int) value";
    protected final String valueName2 = "value";
    protected final String commaSpace12 = ", ";
    protected final String closeParenSemicolonSpaced = " );";
    protected final String closeParenSemicolonSpaced2 = " );";
    protected final String semicolon9 = ";";
    protected final String commentOpen = " /* ";
    protected final String commentClose = " */";
    protected final String openBraceSpaced2 = " {";
    protected final String indent10 = lineSeparator + "          ";
    /**
     * The inserted text precedes " self", so it is the declared type. The initializer reads index,
     * which must be in scope where this is emitted.
     */
    protected final String selfAssignPrefix = " self = this.";
    protected final String getIndexCall = ".get( index )";
    protected final String semicolon10 = ";";
    protected final String newline35 = lineSeparator;
    protected final String space18 = " ";
    protected final String returnBlockEnd = lineSeparator + ";}";
    protected final String indent2 = lineSeparator + "  ";
    /**
     * The field name starts with an underscore; underscore22 separates the two inserted parts of
     * the name.
     */
    protected final String colorFieldDecl = lineSeparator + "  protected static final Color _";
    protected final String underscore22 = "_";
    protected final String equalsSpaced7 = " = ";
    protected final String semicolon112 = ";";
    protected final String overrideAnnotation = lineSeparator + "  @Override";
    protected final String indent2b = lineSeparator + "  ";
    protected final String publicVoidPrefix = lineSeparator + "  public void ";
    /**
     * The parameter names _msg_xjal and _sender_xjal are also written literally into msgArgName,
     * senderArgName and fireEventCall. Renaming them here requires renaming them there.
     */
    protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
    /**
     * The superclass handler runs before the casts and the event firing that follow.
     */
    protected final String superOnReceiveCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String indent4b = lineSeparator + "    ";
    protected final String newline36 = lineSeparator;
    protected final String space19 = " ";
    protected final String objectType2 = "Object";
    protected final String msgDecl = " msg = ";
    protected final String openParen3 = "(";
    protected final String closeParenSpace2 = ") ";
    protected final String msgArgName = "_msg_xjal;";
    protected final String indent4c = lineSeparator + "    ";
    protected final String senderDecl = " sender = ";
    protected final String openParen42 = "(";
    protected final String closeParenSpaced = ") ";
    protected final String senderArgName = "_sender_xjal;" + lineSeparator + "    ";
    protected final String newline37 = lineSeparator;
    protected final String space20 = " ";
    protected final String indent4d = lineSeparator + "    ";
    protected final String fireEventCall = ".fireEvent( _msg_xjal );";
    /**
     * Ends the method with a line separator, so the next member starts on a fresh line.
     */
    protected final String closeBraceNewline = lineSeparator + "  }" + lineSeparator;
    protected final String newline38 = lineSeparator;
    protected final String space21 = " ";
    protected final String newline39 = lineSeparator;
    protected final String equalsSpaced8 = " = ";
    protected final String newline40 = lineSeparator;
    protected final String space22 = " ";
    protected final String newline41 = lineSeparator;
    protected final String semicolon12 = ";";
    protected final String newline42 = lineSeparator;
    protected final String equalsSpaced9 = " = ";
    protected final String semicolon13 = ";";
    protected final String newline43 = lineSeparator;
    protected final String equalsSpaced10 = " = ";
    protected final String newline44 = lineSeparator;
    protected final String space23 = " ";
    protected final String newline45 = lineSeparator;
    protected final String semicolon14 = ";";
    protected final String commaSpace13 = ", ";
    protected final String markupSegmentLineNew = lineSeparator + "   new MarkupSegmentLine( ";
    protected final String commaSpace14 = ", ";
    protected final String commaSpace15 = ", ";
    protected final String commaSpace16 = ", ";
    protected final String commaSpace17 = ", ";
    protected final String commaSpace18 = ", ";
    protected final String closeParenComma = "),";
    protected final String markupSegmentArcNew = lineSeparator + "   new MarkupSegmentArc( ";
    protected final String commaSpace19 = ", ";
    protected final String commaSpace20 = ", ";
    protected final String commaSpace21 = ", ";
    protected final String commaSpace22 = ", ";
    protected final String commaSpace23 = ", ";
    protected final String commaSpace24 = ", ";
    protected final String commaSpace25 = ", ";
    protected final String commaSpace26 = ", ";
    protected final String commaNewlineTabs = "," + lineSeparator + "\t\t";
    protected final String commaSpace27 = ", ";
    protected final String commaSpace28 = ", ";
    protected final String commaSpace29 = ", ";
    protected final String commaSpace30 = ", ";
    protected final String comma = ",";
    protected final String tabs2 = lineSeparator + "\t\t";
    protected final String commaSpace31 = ", ";
    protected final String commaSpace32 = ", ";
    protected final String commaSpace33 = ", ";
    protected final String commaSpace34 = ", ";
    protected final String tabs2b = lineSeparator + "\t\t";
    protected final String commaSpace35 = ", ";
    /**
     * Appends three literal zero arguments after the last inserted one.
     */
    protected final String zeroArgsSuffix = ", 0, 0, 0";
    protected final String closeParenComma2 = " ),";
    protected final String packageKeyword = "package ";
    protected final String importSemicolonLine = ";" + lineSeparator;
    protected final String newline46 = lineSeparator;
    protected final String newline47 = lineSeparator;
    protected final String newline48 = lineSeparator;
    protected final String newline49 = lineSeparator;
    protected final String space24 = " ";
    protected final String newline50 = lineSeparator;
    protected final String newline51 = lineSeparator;
    /**
     * The inserted class name is followed by the ExperimentParamVariation type parameter, then
     * classBodyOpen closes the generic and opens the body.
     */
    protected final String classDeclarationStart = lineSeparator + "public class ";
    protected final String extendsExperimentParamVariation = " extends ExperimentParamVariation<";
    protected final String classBodyOpen = "> {";
    protected final String indent2c = lineSeparator + "  ";
    /**
     * The array is empty unless assigned elsewhere. The instance initializer passes it to
     * setCommandLineArguments_xjal each time an instance is built.
     */
    protected final String commandLineArgumentsBlock = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
    protected final String databaseDecl = lineSeparator + "  // ";
    protected final String databaseInit = lineSeparator + "  public Database ";
    protected final String newDatabaseOpen = " = new Database( this, \"";
    protected final String databaseArgSep = "\", ";
    protected final String quote = "\"";
    protected final String quote2 = "\"";
    protected final String nullLiteral4 = "null";
    protected final String nullArgSep = ", null, ";
    protected final String argQuoteOpen = ", \"";
    protected final String argQuoteSep = "\", \"";
    protected final String argQuoteClose = "\", ";
    protected final String commaArgSep = ", ";
    protected final String argQuoteOpen2 = ", \"";
    protected final String argQuoteClose2 = "\", ";
    protected final String commaSpace37 = ", ";
    protected final String closeParenSpaced2 = " );";
    protected final String newlineBeforeCall = lineSeparator;
    protected final String lineCommentPrefix2 = lineSeparator + "  // ";
    protected final String publicQueryDecl = lineSeparator + "  public Query ";
    protected final String newQueryOpen = " = new Query( \"";
    protected final String queryArgSep = "\", ";
    protected final String newline53 = lineSeparator;
    protected final String space25 = " ";
    protected final String commaSpace38 = lineSeparator + ", ";
    protected final String nullArgSep2 = "null, ";
    protected final String argQuoteOpen3 = ", \"";
    protected final String quote3 = "\"";
    protected final String stringArrayArgs = ", new String[][] {";
    protected final String queryMappingRowStart = lineSeparator + "    { \"";
    protected final String stringArrayRowSep = "\", \"";
    protected final String stringArrayRowClose = "\" },";
    /**
     * Closes the String[][] mapping started by stringArrayArgs and the constructor argument list.
     * It then opens an anonymous subclass whose first override creates one element per row.
     */
    protected final String queryMappingFactoryStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";
    protected final String indexDecl = lineSeparator + "      int index = ";
    protected final String sizeCall = ".size();";
    protected final String indent6b = lineSeparator + "      ";
    protected final String elementInstantiateCall = " element = instantiate_";
    /**
     * The index is the collection size before the new element is added, so it becomes the next
     * free position. With 3 elements, the new one gets index 3. The element name is inserted
     * between instantiate_ and this suffix, and again after setupParameters_.
     */
    protected final String queryRowSetupSuffix = "_xjal( index );" + lineSeparator + "      setupParameters_";
    protected final String elementReturn = "_xjal( element, index, null );" + lineSeparator + "      return element;";
    /**
     * The inserted message sits inside a Java string literal, so it must not contain an unescaped
     * quote or line break. The same holds for queryCollectionUnsupportedStart and
     * queryObjectUnsupportedStart.
     */
    protected final String queryEmbeddedUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd = "\");";
    protected final String indent6c = lineSeparator + "      ";
    protected final String itemDeclNew = " item = new ";
    protected final String constructorCallEnd = "();";
    protected final String indent6d = lineSeparator + "      ";
    protected final String addItemReturnBlock = ".add( item );" + lineSeparator + "      return item;";
    protected final String queryCollectionUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd2 = "\");";
    /**
     * Closes createNewRowElementInstance_xjal before opening the second override, so this must
     * follow one of the element-creating bodies.
     */
    protected final String queryObjectMapperStart = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
    protected final String indent6e = lineSeparator + "      ";
    protected final String objectCastDecl = " object = (";
    protected final String doBeforeCreateStart = ") element;" + lineSeparator + "      doBeforeCreate_";
    protected final String doBeforeCreateArgs = "_xjal( object, ";
    /**
     * The object was already added to the collection, so its index is size() - 1. For example, a
     * collection grown from 3 to 4 elements gives index 3. The object is created in every case but
     * started only when startAgents is true.
     */
    protected final String createStartAgentsBlock = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator + "      }";
    protected final String queryObjectUnsupportedStart = lineSeparator + "      throw new UnsupportedOperationException(\"";
    protected final String unsupportedThrowEnd3 = "\");";
    protected final String methodClose = lineSeparator + "    }";
    /**
     * The semicolon ends the field declaration whose initializer is the anonymous subclass.
     */
    protected final String anonymousClassClose = lineSeparator + "  };";
    protected final String closeParenSpaced3 = " );";
    protected final String newline54 = lineSeparator;
    protected final String lineCommentPrefix3 = lineSeparator + "  // ";
    protected final String publicKeyValueTableDecl = lineSeparator + "  public KeyValueTable<";
    protected final String commaSpace39 = ", ";
    protected final String genericClose2 = "> ";
    protected final String newKeyValueTableOpen = " = new KeyValueTable<";
    protected final String commaSpace40 = ", ";
    protected final String keyValueTableNameOpen = ">( \"";
    protected final String keyValueTableNameSep = "\", ";
    protected final String newline55 = lineSeparator;
    protected final String space26 = " ";
    protected final String commaSpace41 = lineSeparator + ", ";
    protected final String nullArgSep3 = "null, ";
    protected final String quote4 = "\"";
    protected final String quoteSepQuote = "\", \"";
    protected final String quoteSepQuoteB = "\", \"";
    protected final String quoteCloseParen = "\" );";
    protected final String newline56 = lineSeparator;
    protected final String lineCommentPrefix4 = lineSeparator + "  // ";
    protected final String insertFieldStart = lineSeparator + "  public Insert ";
    protected final String newInsertOpen = " = new Insert( \"";
    protected final String insertArgSep = "\", ";
    protected final String insertDatabaseCodeSeparator = lineSeparator;
    protected final String space27 = " ";
    protected final String commaSpace42 = lineSeparator + ", ";
    protected final String nullArgSep4 = "null, ";
    protected final String quote5 = "\"";
    /**
     * Closes the inserted statement string and opens the column-name array; columnsClose then
     * opens the value array.
     */
    protected final String insertColumnsOpen = "\", new String[] {";
    protected final String columnQuoteOpen = lineSeparator + "    \"";
    protected final String columnQuoteSep = "\",";
    protected final String columnsClose = lineSeparator + "  }, new String[] {";
    protected final String insertValueRowStart = lineSeparator + "    \"";
    protected final String valueQuoteSep = "\",";
    /**
     * The anonymous override only delegates to a private method named with the same inserted text
     * between the underscores. That method's header comes from privateEvaluateHeader and
     * evaluateValuesInsertSignature, so the two insertions must match.
     */
    protected final String evaluateValuesInsertHeader = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
    protected final String evaluateValuesInsertCall = "_evaluateValues(values);" + lineSeparator + "    }";
    protected final String anonymousClassClose2 = lineSeparator + "  };";
    protected final String indent2d = lineSeparator + "  ";
    protected final String privateEvaluateHeader = lineSeparator + "  private void _";
    protected final String evaluateValuesInsertSignature = "_evaluateValues(Object[] values) {";
    protected final String valuesAssignOpen = lineSeparator + "    values[ ";
    protected final String valuesAssignSep = " ] = ";
    /**
     * The semicolon goes on its own line so that a trailing // comment at the end of the inserted
     * expression cannot comment out the terminator. The same layout is used by
     * closeParenSemicolonNewline, semicolon32 and the point-loop endings.
     */
    protected final String semicolonNewline2 = lineSeparator + ";";
    protected final String blockClose2 = lineSeparator + "  }";
    protected final String newline58 = lineSeparator;
    protected final String lineCommentPrefix5 = lineSeparator + "  // ";
    protected final String publicUpdateDecl = lineSeparator + "  public Update ";
    protected final String newUpdateOpen = " = new Update( \"";
    protected final String updateArgSep = "\", ";
    protected final String newline59 = lineSeparator;
    protected final String space28 = " ";
    protected final String commaSpace43 = lineSeparator + ", ";
    protected final String nullArgSep5 = "null, ";
    protected final String quote6 = "\"";
    protected final String quoteSepQuote3 = "\", \"";
    /**
     * Each row is wrapped in braces by updateRowOpen and closeRowComma, giving one inner array per
     * row.
     */
    protected final String updateColumnsOpen = "\", new String[][] {";
    protected final String updateRowOpen = lineSeparator + "    { ";
    protected final String quote7 = "\"";
    protected final String updateRowSep = "\", ";
    protected final String closeRowComma = " },";
    /**
     * The update variant delegates the same way, passing both arrays. The name must match the one
     * inserted after privateEvaluateHeader2.
     */
    protected final String evaluateValuesUpdateHeader = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
    protected final String evaluateValuesUpdateCall = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
    protected final String anonymousClassClose3 = lineSeparator + "  };";
    protected final String indent2e = lineSeparator + "  ";
    protected final String privateEvaluateHeader2 = lineSeparator + "  private void _";
    protected final String evaluateValuesUpdateSignature = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
    protected final String keyValuesAssignOpen = lineSeparator + "    keyValues[ ";
    protected final String keyValuesAssignSep = " ] = ";
    protected final String semicolonNewline3 = lineSeparator + ";";
    /**
     * Written as two indexes, so both the row and the column position must be inserted.
     */
    protected final String updateValuesAssignOpen = lineSeparator + "    updateValues[ ";
    protected final String updateValuesIndexSep = " ][ ";
    protected final String updateValuesAssignSep = " ] = ";
    protected final String semicolonNewline4 = lineSeparator + ";";
    protected final String blockClose3 = lineSeparator + "  }";
    protected final String newline60 = lineSeparator;
    protected final String lineCommentPrefix6 = lineSeparator + "  // ";
    protected final String publicTextFileDecl = lineSeparator + "  public TextFile ";
    protected final String newTextFileOpen = " = new TextFile( this, \"";
    protected final String textFileArgSep = "\", ";
    protected final String textFileArgQuote = ", \"";
    protected final String quote8 = "\"";
    /**
     * The inserted path sits between literal quotes, so it must be a plain string without
     * unescaped quotes.
     */
    protected final String createUrlCallOpen = "createURL_xjal(\"";
    protected final String createUrlCallClose = "\")";
    protected final String commaSpace44 = ", ";
    protected final String nullLiteral2 = "null";
    protected final String quote9 = "\"";
    protected final String quote10 = "\"";
    protected final String commaSpace45 = ", ";
    protected final String closeParenSpaced4 = " );";
    protected final String newline61 = lineSeparator;
    protected final String lineCommentPrefix7 = lineSeparator + "  // ";
    protected final String publicExcelFileDecl = lineSeparator + "  public ExcelFile ";
    protected final String newExcelFileOpen = " = new ExcelFile( ";
    /**
     * The inserted name is followed by ".this", giving a qualified outer-instance reference as the
     * first constructor argument.
     */
    protected final String excelOuterRef = ".this, \"";
    protected final String excelArgQuoteSep = "\", \"";
    protected final String excelArgSep = "\", ";
    protected final String closeParenSpaced5 = " );";
    protected final String newline62 = lineSeparator;
    protected final String indent2f = lineSeparator + "  ";
    protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    /**
     * The inserted class name gets ".class", so the map is built once from that class when the
     * generated class initializes.
     */
    protected final String classLiteralClose = ".class );" + lineSeparator + "  ";
    protected final String indent2g = lineSeparator + "  ";
	protected final String elementDescriptorsOverride = lineSeparator
			+ "  @Override" + lineSeparator
			+ "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator
			+ "    return elementDesciptors_xjal;" + lineSeparator
			+ "  }";
	/**
	 * Text appended after this prefix becomes a line comment. It must not contain a line
	 * separator, or the remainder would be emitted as live code.
	 */
	protected final String commentLinePrefix = lineSeparator 
			+ "  // ";
	protected final String indentLine2 = lineSeparator 
			+ "  ";
	protected final String spaceAfterModifier = " "; 
	protected final String staticModifier = "static "; 
	protected final String finalModifier = "final "; 
	protected final String transientModifier = "transient "; 
	protected final String newlineAfterDecl = lineSeparator; 
	protected final String spaceBeforeAssign = " "; 
	protected final String newlineBeforeValue = lineSeparator; 
	protected final String objectTypeName = "Object"; 
	protected final String spaceBeforeInitializer = " "; 
	protected final String assignOperator2 = " = "; 
	protected final String newlineAfterAssign = lineSeparator; 
	protected final String spaceBeforeSemicolon = " "; 
	protected final String semicolon11 = ";"; 
	protected final String assignOperatorB = " = "; 
	/**
	 * Everything that follows this on the same line is comment text. The caller must end the line
	 * before any further code is appended.
	 */
	protected final String trailingCommentStart = "; // "; 
	protected final String semicolonEnd = ";"; 
	protected final String newlineBeforeComment = lineSeparator; 
	protected final String indentedComment = lineSeparator 
			+ "  // "; 
	protected final String indentTwo = lineSeparator 
			+ "  "; 
	protected final String spaceBeforeType = " "; 
	protected final String staticModifierB = "static "; 
	protected final String newlineBeforeGeneric = lineSeparator; 
	protected final String spaceAfterType = " "; 
	protected final String genericOpen2 = "<"; 
	protected final String newlineInGeneric = lineSeparator; 
	protected final String spaceInGeneric = " "; 
	protected final String commaSpace = ", "; 
	protected final String newlineAfterComma = lineSeparator; 
	protected final String spaceBeforeGeneric = " "; 
	protected final String objectTypeAlt = "Object"; 
	protected final String genericClose4 = ">"; 
	protected final String spaceAfterGeneric = " "; 
	/**
	 * Paired with constructorCallEnd, this emits a no-argument constructor call, e.g. " = new
	 * HashMap();" when "HashMap" is appended between them.
	 */
	protected final String newInstanceAssign = " = new "; 
	protected final String newlineBeforeInit = lineSeparator; 
	protected final String indentedCommentB = lineSeparator 
			+ "  // "; 
	protected final String newlineBeforeStmt = lineSeparator; 
	protected final String indentTwoY = lineSeparator 
			+ "  "; 
	protected final String spaceBeforeKeyword = " "; 
	protected final String staticModifierC = "static "; 
	protected final String newlineC = lineSeparator; 
	protected final String spaceC3 = " "; 
	protected final String newlineD = lineSeparator; 
	protected final String voidType = "void"; 
	protected final String spaceD = " "; 
	protected final String openParenSpace2 = "( "; 
	protected final String closeParenBlockOpen = " ) { "; 
	protected final String newlineE = lineSeparator; 
	protected final String newlineF = lineSeparator; 
	protected final String spaceE2 = " "; 
	protected final String closingBraceIndent = lineSeparator 
			+ "  }"; 
	protected final String indentedCommentC = lineSeparator 
			+ "  // "; 
	protected final String newlineG = lineSeparator; 
	protected final String indentFour2 = lineSeparator 
			+ "  "; 
	/**
	 * The field and the static method from privateStaticDoubleArrayDeclB share the name
	 * _<name>_Arguments_xjal. Java allows a field and a method with the same name, so the field is
	 * initialized by calling the method.
	 */
	protected final String privateStaticDoubleArrayDecl = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsAssign = "_Arguments_xjal = _"; 
	protected final String argumentsCallEnd = "_Arguments_xjal();"; 
	protected final String indentFive = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclB = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsMethodHeader = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceB = ", "; 
	protected final String arrayCloseMethod = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentSix = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclC = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssign = "_Values_xjal = _"; 
	protected final String valuesCallEnd = "_Values_xjal();"; 
	protected final String indentSeven = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclD = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeader = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceC = ", "; 
	protected final String arrayCloseMethodB = " };" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpen = lineSeparator + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocClose2 = lineSeparator 
			+ "   */" + lineSeparator 
			+ "  "; 
	protected final String spaceF2 = " "; 
	protected final String staticModifierD = "static "; 
	protected final String tableFunctionFieldDecl = "final TableFunction "; 
	protected final String tableFunctionInit = " = new TableFunction( _"; 
	protected final String argumentsTableRef = "_Arguments_xjal, _"; 
	protected final String valuesTableRef = "_Values_xjal, "; 
	protected final String indentSpacesSeven = lineSeparator 
			+ "       "; 
	protected final String commaSpaceD = ", "; 
	protected final String commaSpaceE = ", "; 
	protected final String comma3 = ","; 
	protected final String indentSpacesSevenB = lineSeparator 
			+ "       "; 
	protected final String closeParenSemicolon = " );"; 
	protected final String tableFunctionType = "TableFunction "; 
	protected final String semicolonB2 = ";"; 
	protected final String indentTwoB = lineSeparator 
			+ "  "; 
	protected final String indentTwoC = lineSeparator 
			+ "  "; 
	protected final String spaceG2 = " "; 
	protected final String staticModifierE = "static "; 
	protected final String finalDoubleDecl = "final double "; 
	/**
	 * Emits a one-argument wrapper, e.g. "f( double x ) { return f.get( x ); }", so the generated
	 * function can be called directly with x.
	 */
	protected final String doubleFunctionHeader = "( double x ) { return "; 
	protected final String getCallEnd = ".get( x ); }"; 
	protected final String indentedCommentD = lineSeparator 
			+ "  // "; 
	protected final String indentTwoD = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclE = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsAssignB = "_Arguments_xjal = _"; 
	protected final String argumentsCallEndB = "_Arguments_xjal();"; 
	protected final String indentTwoE2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclF = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String argumentsMethodHeaderB = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceF = ", "; 
	protected final String arrayCloseMethodC = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoF2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclG = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssignB = "_Values_xjal = _"; 
	protected final String valuesCallEndB = "_Values_xjal();"; 
	protected final String indentTwoG2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclH = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeaderB = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceG = ", "; 
	protected final String arrayCloseMethodD = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoH = lineSeparator 
			+ "  "; 
	protected final String privateStaticObjectArrayDecl = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscore = "[] _"; 
	protected final String valuesAssignC = "_Values_xjal = _"; 
	protected final String valuesCallEndC = "_Values_xjal();"; 
	protected final String indentTwoI = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclB = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreB = "[] _"; 
	protected final String valuesMethodHeaderC = "_Values_xjal() {" + lineSeparator 
			+ "    return new "; 
	protected final String arrayInitOpen = "[] { "; 
	protected final String commaSpaceH = ", "; 
	protected final String commaSpaceI = ", "; 
	protected final String arrayCloseMethodE = " };" + lineSeparator 
			+ "  }"; 
	/**
	 * An instance initializer must be able to complete normally, so a bare throw there does not
	 * compile. Wrapping it in if (true) keeps the block legal while still throwing on every
	 * construction of the generated class.
	 */
	protected final String customDistributionErrorHead = lineSeparator 
			+ "  {" + lineSeparator 
			+ "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution "; 
	/**
	 * The distribution name sits between the head and this tail, inside a Java string literal.
	 */
	protected final String customDistributionErrorTail = " has undefined options list and/or options\");" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoJ2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclC = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreC = "[] _"; 
	protected final String argumentsAssignC = "_Arguments_xjal = _"; 
	protected final String argumentsCallEndC = "_Arguments_xjal();"; 
	protected final String indentTwoK2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticArrayDeclD = lineSeparator 
			+ "  private final static "; 
	protected final String arrayBracketUnderscoreD = "[] _"; 
	protected final String argumentsMethodHeaderC = "_Arguments_xjal() {" + lineSeparator 
			+ "    return new "; 
	protected final String arrayInitOpenB = "[] { "; 
	protected final String dot2 = "."; 
	protected final String commaSpaceJ = ", "; 
	protected final String arrayCloseMethodF = " };" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoL = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclI = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesAssignD = "_Values_xjal = _"; 
	protected final String valuesCallEndD = "_Values_xjal();"; 
	protected final String indentTwoM = lineSeparator 
			+ "  "; 
	protected final String privateStaticDoubleArrayDeclJ = lineSeparator 
			+ "  private final static double[] _"; 
	protected final String valuesMethodHeaderD = "_Values_xjal() {" + lineSeparator 
			+ "    return new double[] { "; 
	protected final String commaSpaceK = ", "; 
	protected final String arrayCloseMethodG = " };" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenB = lineSeparator + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocCloseB = lineSeparator 
			+ "   */"; 
	protected final String publicModifier = lineSeparator 
			+ "  public "; 
	protected final String spaceH = " "; 
	protected final String newAssign = " = new "; 
	protected final String openParenSpaceB = "( "; 
	protected final String underscore3 = "_"; 
	protected final String argumentsTableRefB = "_Arguments_xjal, _"; 
	protected final String valuesName = "_Values_xjal"; 
	protected final String underscoreB2 = "_"; 
	protected final String argumentsTableRefC = "_Arguments_xjal, _"; 
	protected final String valuesTableRefB = "_Values_xjal, "; 
	protected final String underscoreC = "_"; 
	protected final String valuesNameB = "_Values_xjal"; 
	protected final String closeParenSemicolonB = " );"; 
	protected final String publicModifierB = lineSeparator 
			+ "  public "; 
	protected final String spaceI = " "; 
	protected final String semicolonC4 = ";"; 
	protected final String newlineH = lineSeparator; 
	protected final String publicModifierC = lineSeparator 
			+ "  public "; 
	protected final String spaceJ = " "; 
	protected final String returnGetterTail = "() { return "; 
	protected final String dotB2 = "."; 
	protected final String openParen5 = "("; 
	protected final String closeParenReturnEnd = "); }"; 
	protected final String publicStaticModifier = lineSeparator 
			+ "  public static "; 
	protected final String spaceK2 = " "; 
	protected final String randomGetterHeader = "( Random rng ) { return "; 
	protected final String dotC = "."; 
	protected final String randomCallEnd = "( rng ); }"; 
	protected final String newlineI = lineSeparator; 
	protected final String publicModifierD = lineSeparator 
			+ "  public "; 
	protected final String spaceL = " "; 
	protected final String newAssignB = " = new "; 
	/**
	 * Passes the generated object itself as the first constructor argument. The arguments that
	 * follow are separated by the comma fragments below, in a fixed order.
	 */
	protected final String constructorThisHead = "(" + lineSeparator 
			+ "    this, "; 
	protected final String commaSpaceL = ", "; 
	protected final String commaSpaceM = ", "; 
	protected final String commaSpaceN = ", "; 
	protected final String commaSpaceO = ", "; 
	protected final String commaSpaceP = ", "; 
	protected final String commaUnderscore = ", _"; 
	protected final String startsCall = "_Starts_xjal(), "; 
	protected final String underscoreD = "_"; 
	protected final String endsCall = "_Ends_xjal()"; 
	protected final String nullLiteral3 = "null"; 
	protected final String commaUnderscoreB = ", _"; 
	protected final String valuesFalseArg = "_Values_xjal(), false, "; 
	protected final String nullLiteralB = "null"; 
	protected final String underscoreE = "_"; 
	protected final String exceptionsCall = "_ExceptionsAnnually_xjal()"; 
	protected final String commaSpaceQ = ", "; 
	protected final String trueArg = "true, "; 
	protected final String commaSpaceR = ", "; 
	protected final String closeParenSemicolonC2 = " );"; 
	protected final String publicModifierE = lineSeparator 
			+ "  public "; 
	protected final String spaceM = " "; 
	protected final String getterBodyHead = "() {" + lineSeparator 
			+ "    return "; 
	protected final String getValueTail = ".getValue();" + lineSeparator 
			+ "  }"; 
	/**
	 * Returns a boxed Double, unlike the primitive getters. The units parameter type is inserted
	 * between "( " and " _units".
	 */
	protected final String publicDoubleHeader = lineSeparator 
			+ "  public Double "; 
	protected final String openParenSpaceC = "( "; 
	protected final String unitsParamHead = " _units ) {" + lineSeparator 
			+ "    return "; 
	protected final String unitsGetValueTail = ".getValue( _units );" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoN = lineSeparator 
			+ "  "; 
	protected final String privateStaticLongArrayDecl = lineSeparator 
			+ "  private static long[] _"; 
	protected final String startsMethodHeader = "_Starts_xjal() {" + lineSeparator 
			+ "    return new long[] { "; 
	/**
	 * The L suffix makes every element a long literal. Without it a value such as 3000000000 is an
	 * int literal out of range and the generated file fails to compile. The last element gets no
	 * suffix from this fragment.
	 */
	protected final String longLiteralComma = "L, "; 
	protected final String commaSpaceS = ", "; 
	protected final String longArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoO = lineSeparator 
			+ "  "; 
	protected final String privateStaticLongArrayDeclB = lineSeparator 
			+ "  private static long[] _"; 
	protected final String endsMethodHeader = "_Ends_xjal() {" + lineSeparator 
			+ "    return new long[] { "; 
	protected final String longLiteralCommaB = "L, "; 
	protected final String commaSpaceT = ", "; 
	protected final String longArrayCloseB = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoP2 = lineSeparator 
			+ "  "; 
	protected final String privateStaticObjectArrayDeclB = lineSeparator 
			+ "  private static Object[] _"; 
	protected final String valuesObjectMethodHeader = "_Values_xjal() {" + lineSeparator 
			+ "    return new Object[] { "; 
	protected final String commaSpaceU = ", "; 
	protected final String commaSpaceV = ", "; 
	protected final String objectArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String indentTwoQ = lineSeparator 
			+ "  "; 
	protected final String privateStaticBooleanArrayDecl = lineSeparator 
			+ "  private static boolean[] _"; 
	protected final String exceptionsBooleanMethodHeader = "_ExceptionsAnnually_xjal() {" + lineSeparator 
			+ "    return new boolean[] { "; 
	protected final String commaSpaceW = ", "; 
	protected final String booleanArrayClose = "};" + lineSeparator 
			+ "  }"; 
	protected final String lineEnd = lineSeparator; 
	protected final String indentedCommentE = lineSeparator 
			+ "  // "; 
	protected final String javadocOpenC = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocLineC = lineSeparator 
			+ "   * "; 
	protected final String javadocCloseC2 = lineSeparator 
			+ "   */"; 
	protected final String indentTwoR = lineSeparator 
			+ "  "; 
	/**
	 * Emits the array field, then an instance initializer that sizes it and fills every slot with
	 * its own DataSet. The size goes between dataSetArrayAssign and dataSetArrayLoop.
	 */
	protected final String publicDataSetArrayDecl = lineSeparator 
			+ "  public DataSet[] _ds_"; 
	protected final String dataSetArrayInitOpen = ";" + lineSeparator 
			+ "  {" + lineSeparator 
			+ "    _ds_"; 
	protected final String dataSetArrayAssign = " = new DataSet[ "; 
	protected final String dataSetArrayLoop = " ];" + lineSeparator 
			+ "    for (int _i = 0; _i < _ds_"; 
	/**
	 * An anonymous class can only capture final or effectively final locals. The loop variable _i
	 * changes on every pass, so each iteration copies it into _idx for the updater to read.
	 */
	protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator 
			+ "      final int _idx = _i;" + lineSeparator 
			+ "      _ds_"; 
	protected final String dataSetElementAssign = "[ _i ] = new DataSet( "; 
	/**
	 * _lastUpdateTime starts as NaN, and NaN compares unequal to everything, so the first update
	 * always adds a point. Later calls at the same time() are skipped, which gives one point per
	 * time value. If time() itself were NaN, nothing would ever be skipped.
	 */
	protected final String dataSetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "        double _lastUpdateTime = Double.NaN;" + lineSeparator 
			+ "        @Override" + lineSeparator 
			+ "        public void update( DataSet _d ) {" + lineSeparator 
			+ "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator 
			+ "          _d.add( time(), "; 
	/**
	 * The qualified this (Outer.this.member) makes the name resolve to the enclosing generated
	 * class instead of the anonymous updater. The enclosing class name is written just before this
	 * fragment.
	 */
	protected final String outerThisDot = ".this."; 
	/**
	 * Each slot reads element _idx of getData(), evaluated anew on every update, so the array
	 * returned must have at least as many elements as the DataSet array has slots.
	 */
	protected final String dataSetUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator 
			+ "          _lastUpdateTime = time();" + lineSeparator 
			+ "        }"; 
	protected final String dataSetArrayClose = lineSeparator 
			+ "      } );" + lineSeparator 
			+ "    }" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenD2 = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * "; 
	protected final String javadocCloseD = lineSeparator 
			+ "   */"; 
	protected final String indentTwoS = lineSeparator 
			+ "  "; 
	protected final String publicDataSetDecl = lineSeparator 
			+ "  public DataSet _ds_"; 
	protected final String dataSetNewAssign = " = new DataSet( "; 
	/**
	 * Same once-per-time guard as the array form, at one indent level less because this updater is
	 * not inside a loop.
	 */
	protected final String dataSetUpdaterBody = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateTime = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( DataSet _d ) {" + lineSeparator 
			+ "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator 
			+ "      _d.add( time(), "; 
	protected final String outerThisDotB = ".this."; 
	protected final String dataSetUpdaterEndB = " );" + lineSeparator 
			+ "      _lastUpdateTime = time();" + lineSeparator 
			+ "    }"; 
	protected final String dataSetUpdaterClose = lineSeparator 
			+ "  } );"; 
	protected final String indentTwoT = lineSeparator 
			+ "  "; 
	protected final String publicDataSetDeclB = lineSeparator 
			+ "  public DataSet "; 
	protected final String dataSetNewAssignB = " = new DataSet( "; 
	/**
	 * Here the guard keys on the X expression instead of time(). The expression written into the
	 * if must be the same one later stored in _lastUpdateX, or duplicates will not be filtered.
	 */
	protected final String dataSetXUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateX = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( DataSet _d ) {" + lineSeparator 
			+ "      if ( "; 
	protected final String updaterXCheck = " == _lastUpdateX ) { return; }"; 
	protected final String updaterAddPrefix = lineSeparator 
			+ "      _d.add( "; 
	protected final String underscoreF = "_"; 
	protected final String xValueSuffix = "_XValue()"; 
	protected final String commaUnderscoreC = ", _"; 
	protected final String yValueUpdateTail = "_YValue() );" + lineSeparator 
			+ "      _lastUpdateX = "; 
	protected final String semicolonEndBlock = ";" + lineSeparator 
			+ "    }"; 
	protected final String dataSetUpdaterCloseB = lineSeparator 
			+ "  } );"; 
	protected final String javadocOpenE2 = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseE = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoU = lineSeparator 
			+ "  "; 
	protected final String privateDoubleField = lineSeparator 
			+ "  private double _"; 
	protected final String xValueGetterHead = "_XValue() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineM = lineSeparator; 
	protected final String spaceN = " "; 
	/**
	 * The separator before ";" puts the semicolon on its own line. If the inserted user expression
	 * ends with a // comment, that comment cannot swallow the semicolon.
	 */
	protected final String xValueGetterTail = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }"; 
	protected final String javadocOpenF = lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseF2 = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoV = lineSeparator 
			+ "  "; 
	protected final String privateDoubleFieldB = lineSeparator 
			+ "  private double _"; 
	protected final String yValueGetterHead = "_YValue() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineN = lineSeparator; 
	protected final String spaceO = " "; 
	/**
	 * Same as the X getter tail, but it also ends the line after the closing brace.
	 */
	protected final String dataSetTail = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }" + lineSeparator; 
	protected final String publicDataSetDeclC = lineSeparator 
			+ "  public DataSet "; 
	protected final String dataSetNewAssignC = " = new DataSet( "; 
	protected final String publicStatisticsDiscreteDecl = lineSeparator 
			+ "  public StatisticsDiscrete "; 
	protected final String statisticsDiscreteNew = " = new StatisticsDiscrete("; 
	protected final String publicStatisticsContinuousDecl = lineSeparator 
			+ "  public StatisticsContinuous "; 
	protected final String statisticsContinuousNew = " = new StatisticsContinuous("; 
	/**
	 * The parameter type of update goes between "update( " and " _d )", which lets the same
	 * updater body serve the statistics classes as well as DataSet.
	 */
	protected final String dataUpdaterXHead = " new DataUpdater_xjal() {" + lineSeparator 
			+ "    double _lastUpdateX = Double.NaN;" + lineSeparator 
			+ "    @Override" + lineSeparator 
			+ "    public void update( "; 
	protected final String updaterParamHead = " _d ) {" + lineSeparator 
			+ "      if ( "; 
	protected final String updaterCheckAdd = " == _lastUpdateX ) { return; }" + lineSeparator 
			+ "      _d.add( _"; 
	protected final String valueSuffix = "_Value()"; 
	/**
	 * Adds time() as a second argument to _d.add, after the _<name>_Value() call.
	 */
	protected final String timeArg = ", time()"; 
	protected final String updaterLastAssign = " );" + lineSeparator 
			+ "      _lastUpdateX = "; 
	protected final String updaterBodyClose = ";" + lineSeparator 
			+ "    }"; 
	/**
	 * Closes the updater opened by dataSetUpdaterBody or dataSetUpdaterStart-style text ("} );")
	 * and immediately opens the doc comment for the value getter. It must therefore follow
	 * updaterBodyClose directly.
	 */
	protected final String dataSetJavadocStart = lineSeparator 
			+ "  } );" + lineSeparator 
			+ "  " + lineSeparator 
			+ "  /**" + lineSeparator 
			+ "   * <i>"; 
	protected final String javadocCloseG = "</i>" + lineSeparator 
			+ "   */"; 
	protected final String indentTwoW = lineSeparator 
			+ "  "; 
	protected final String privateDoubleFieldC = lineSeparator 
			+ "  private double _"; 
	protected final String valueGetterHead = "_Value() {" + lineSeparator 
			+ "    return "; 
	protected final String newlineO = lineSeparator; 
	protected final String spaceP = " "; 
	protected final String getterEnd = lineSeparator 
			+ ";" + lineSeparator 
			+ "  }"; 
	protected final String closeParenSemi = ");"; 
	protected final String indentTwoX = lineSeparator 
			+ "  "; 
	protected final String protectedStaticDoubleArrayDecl = lineSeparator 
			+ "  protected static double[] _"; 
	/**
	 * The values appended after this must be comma-separated double literals ending with
	 * arrayInitEnd. An empty list yields a valid zero-length array.
	 */
	protected final String envelopesAssign = "_envelopes = new double[] {"; 
	protected final String commaSpaceX = ", "; 
	protected final String arrayInitEnd = "};"; 
	protected final String publicHistogram2DDecl = lineSeparator 
			+ "  public Histogram2DData "; 
	protected final String histogram2DNew = " = new Histogram2DData( "; 
	protected final String commaSpaceY = ", "; 
	protected final String newlineP = lineSeparator; 
	protected final String spaceQ2 = " "; 
	/**
	 * The comma starts a new line, so a user expression ending in a // comment on the previous
	 * line does not hide the separator.
	 */
	protected final String commaSpaceZ = lineSeparator 
			+ ", "; 
	protected final String newlineQ = lineSeparator; 
	protected final String spaceR2 = " "; 
	protected final String commaSpaceAA = lineSeparator 
			+ ", "; 
	protected final String commaSpaceAB = ", "; 
	protected final String newlineR = lineSeparator; 
	protected final String spaceS2 = " "; 
	protected final String commaSpaceAC = lineSeparator 
			+ ", "; 
	protected final String newlineS = lineSeparator; 
	protected final String spaceT2 = " "; 
	protected final String commaSpaceAD = lineSeparator 
			+ ", "; 
	protected final String underscoreG = "_"; 
	protected final String envelopesName = "_envelopes"; 
	protected final String nullLiteralC = "null"; 

	protected final String histogramSmartDataHeader = lineSeparator + "  public HistogramSmartData ";
	/**
	 * Histogram smart and simple data use separate fields even though their text is identical, so
	 * each can change without affecting the other.
	 */
	protected final String histogramSmartDataConstructorStart = " = new HistogramSmartData( ";
	protected final String comma2 = ", ";
	protected final String lineBreakAfterSmartData = lineSeparator;
	protected final String spaceBeforeSmartDataName = " ";
	protected final String commaLineBreak = lineSeparator + ", ";

	protected final String histogramSimpleDataHeader = lineSeparator + "  public HistogramSimpleData ";
	protected final String histogramSimpleDataConstructorStart = " = new HistogramSimpleData( ";
	protected final String simpleCommaSeparator = ", ";
	protected final String lineBreakAfterSimpleData = lineSeparator;
	protected final String spaceBeforeSimpleDataName = " ";
	protected final String simpleCommaLineBreak = lineSeparator + ", ";

	protected final String lineBreakBeforeDataUpdater = lineSeparator;
	protected final String spaceBeforeDataName = " ";
	protected final String dataCommaLineBreak = lineSeparator + ", ";
	protected final String dataArgComma = ", ";
	protected final String updaterComma = ", ";
	protected final String updaterArgComma = ", ";
	/**
	 * _lastUpdateX starts as NaN, and NaN == x is false for every x. So the first update() call
	 * always adds a value, and each later call adds only when the tested expression has moved to a
	 * new number.
	 */
	protected final String dataUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator +
			"    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
			"    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
	/**
	 * The caller writes the tested expression between dataUpdaterStart and this text. A repeat of
	 * the same value returns before _d.add, so one x value is never recorded twice in a row.
	 */
	protected final String dataUpdaterGuard = " == _lastUpdateX ) { return; }" + lineSeparator +
			"      _d.add( _";
	/**
	 * Together with the preceding text this gives "_d.add( _<name>_Value() );". The name must
	 * match the one written after privateDoubleFieldStart, or the generated call has no target.
	 */
	protected final String dataUpdaterAssignLastX = "_Value() );" + lineSeparator +
			"      _lastUpdateX = ";
	protected final String dataUpdaterEnd = ";" + lineSeparator + "    }";
	protected final String updaterCloseAndDocStart = lineSeparator + "  } );" + lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseText = "</i>" + lineSeparator + "   */";
	protected final String indentLine = lineSeparator + "  ";
	protected final String privateDoubleFieldStart = lineSeparator + "  private double _";
	protected final String doubleValueGetterBody = "_Value() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeFieldMethod = lineSeparator;
	protected final String spaceBeforeFieldName = " ";
	/**
	 * The closing semicolon goes on its own line after the spliced expression, so an expression
	 * that ends in a // comment cannot swallow it. The same layout is used by every getter and
	 * case template below that ends in a line break followed by ";".
	 */
	protected final String fieldGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String closeParenSemicolon2 = " );";

	/**
	 * This form differs from dataUpdaterStart in that the caller writes the parameter type of
	 * update() before dataUpdaterParamGuard.
	 */
	protected final String dataUpdaterStartWithArg = ", new DataUpdater_xjal() {" + lineSeparator +
			"    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator +
			"    public void update( ";
	protected final String dataUpdaterParamGuard = " _d ) {" + lineSeparator + "      if ( ";
	protected final String dataUpdaterAddCall = " == _lastUpdateX ) { return; }" + lineSeparator +
			"      _d.add( ";
	protected final String underscore2 = "_";
	protected final String xValueSuffix2 = "_XValue()";
	/**
	 * This literal is written in place of the x argument when no _XValue() getter is generated,
	 * and zeroLiteralY does the same for y.
	 */
	protected final String zeroLiteralX = "0";
	protected final String pointCommaSeparator = ", ";
	protected final String underscoreForY = "_";
	protected final String yValueSuffix = "_YValue()";
	protected final String zeroLiteralY = "0";
	protected final String dataUpdaterCloseAndSetX = " );" + lineSeparator +
			"      _lastUpdateX = ";
	protected final String dataUpdaterBodyEnd = ";" + lineSeparator + "    }";
	/**
	 * getDataXValue() returns the same expression that the guard compares against _lastUpdateX.
	 */
	protected final String getDataXValueHeader = lineSeparator + "    @Override" + lineSeparator +
			"    public double getDataXValue() {" + lineSeparator + "      return ";
	protected final String getterBodyEnd = ";" + lineSeparator + "    }";
	protected final String updaterCloseLine = lineSeparator + "  } );";
	protected final String javadocOpenWithBlank = lineSeparator + lineSeparator +
			"  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseLine = "</i>" + lineSeparator + "   */";
	protected final String indentLineB = lineSeparator + "  ";
	protected final String privateDoubleFieldStartB = lineSeparator + "  private double _";
	protected final String xValueGetterBody = "_XValue() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeXGetter = lineSeparator;
	protected final String spaceBeforeXName = " ";
	protected final String getterTailClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String javadocOpenWithBlankB = lineSeparator + lineSeparator +
			"  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseLineB = "</i>" + lineSeparator + "   */";
	protected final String indentLineC = lineSeparator + "  ";
	protected final String privateDoubleFieldStartC = lineSeparator + "  private double _";
	protected final String yValueGetterBody = "_YValue() {" + lineSeparator + "    return ";
	protected final String lineBreakBeforeYGetter = lineSeparator;
	protected final String spaceBeforeYName = " ";
	protected final String yGetterTailClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String closeParenSemicolonB2 = " );";

	protected final String indentLineD = lineSeparator + "  ";
	protected final String commentLinePrefix2 = lineSeparator + "  // ";

	protected final String viewAreaHeader = lineSeparator + "  public ViewArea ";
	protected final String viewAreaConstructorStart = " = new ViewArea( this, ";
	protected final String nullLiteral = "null";
	protected final String quoteOpen = "\"";
	protected final String quoteClose = "\"";
	protected final String viewAreaArgComma1 = ", ";
	protected final String viewAreaArgComma2 = ", ";
	protected final String viewAreaArgComma3 = ", ";
	protected final String viewAreaArgComma4 = ", ";
	protected final String viewAreaCloseParen = " );";

	/**
	 * The text between the brackets becomes the area's quoted name. The first two numeric
	 * arguments are fixed at 0, 0, and the caller supplies the remaining two.
	 */
	protected final String originViewAreaDeclStart = lineSeparator +
			"  public ViewArea _origin_VA = new ViewArea( this, \"[";
	protected final String originViewAreaCoordsSeparator = "]\", 0, 0, ";
	protected final String originViewAreaComma = ", ";
	protected final String originViewAreaCloseParen = " );";

	protected final String indentLineE = lineSeparator + "  ";
	protected final String namedViewAreaDeclStart = lineSeparator +
			"  public ViewArea _";
	/**
	 * The generated field name is "_" + name + "_VA", which is the same pattern as _origin_VA
	 * above.
	 */
	protected final String namedViewAreaConstructorStart = "_VA = new ViewArea( this, \"[";
	protected final String namedViewAreaNameClose = "]\", ";
	protected final String namedViewAreaComma1 = ", ";
	protected final String namedViewAreaComma2 = ", ";
	protected final String namedViewAreaComma3 = ", ";
	protected final String namedViewAreaCloseParen = " );";

	protected final String overrideAnnotationLine3 = lineSeparator +
			"  @Override";
	protected final String indentLineF = lineSeparator + "  ";
	protected final String getViewAreasHeader = lineSeparator +
			"  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator +
			"    if ( _output != null ) {";
	/**
	 * The key is written as a quoted string, and the value is read from the field of that name
	 * through "this.".
	 */
	protected final String outputPutStart = lineSeparator + "      _output.put( \"";
	protected final String outputPutThisDot = "\", this.";
	protected final String outputPutCloseParen = " );";

	protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
	protected final String outputPutThisDotB = "\", this.";
	protected final String outputPutCloseParenB = " );";

	/**
	 * _output.put runs only when the map is non-null, but the count is returned either way. The
	 * caller writes the local count here, so three local areas give "return 3 +
	 * super.getViewAreas( _output );".
	 */
	protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
	protected final String superViewAreasReturnTail = " + super.getViewAreas( _output );" + lineSeparator + "  }";

	protected final String indentLineG = lineSeparator + "  ";
	/**
	 * The field is static, so every instance of the generated class shares one Font. Its name is
	 * "_" + name + "_Font".
	 */
	protected final String fontFieldHeader = lineSeparator + "  protected static final Font _";
	protected final String fontFieldAssign = "_Font = ";
	/**
	 * The caller supplies the quoted font name first, then two comma-separated values.
	 */
	protected final String fontConstructorStart = "new Font(\"";
	protected final String fontNameComma = "\", ";
	protected final String fontSizeComma = ", ";
	protected final String fontConstructorClose = " )";
	protected final String semicolon5 = ";";

	protected final String indentLineH = lineSeparator + "  ";
	protected final String colorFieldHeaderA = lineSeparator + "  protected static final Color ";
	protected final String assignOperator = " = ";
	protected final String semicolonB = ";";
	protected final String colorFieldHeaderB = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorB2 = " = ";
	protected final String semicolonC3 = ";";
	protected final String colorFieldHeaderC = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorC = " = ";
	protected final String semicolonD = ";";
	protected final String colorFieldHeaderD = lineSeparator + "  protected static final Color ";
	protected final String assignOperatorD = " = ";
	protected final String semicolonE2 = ";";
	protected final String customColorsFieldHeader = lineSeparator +
			"  @MireMexInternalCodegenAPI" + lineSeparator +
			"  protected static final Pair<String, Color>[] _";
	/**
	 * Java cannot create an array of a parameterized type, so the raw "new Pair[]" is assigned to
	 * the Pair<String, Color>[] field. The generated code compiles with an unchecked warning.
	 */
	protected final String customColorsArrayStart = "_customColors_xjal = new Pair[] {";
	protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
	protected final String customColorNameComma = "\", ";
	/**
	 * Every pair ends with a comma, including the last one. Java array initializers accept a
	 * trailing comma, so the last entry needs no special case before customColorsArrayEnd.
	 */
	protected final String customColorPairEnd = " ),";
	protected final String customColorsArrayEnd = lineSeparator + "  };";

	protected final String javadocOpenC2 = lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseC = "</i>" + lineSeparator + "   */";
	protected final String indentLineI = lineSeparator + "  ";
	protected final String privateVoidMethodStart = lineSeparator + "  private void _";
	/**
	 * The shape parameter type is written by the caller before shapeParamDecl. The index parameter
	 * is added only when indexParamDecl is emitted.
	 */
	protected final String setDynamicParamsSuffix = "_SetDynamicParams_xjal( ";
	protected final String shapeParamDecl = " shape";
	protected final String indexParamDecl = ", int index";
	protected final String methodOpenBrace = " ) {";
	protected final String methodCloseIndent = lineSeparator + "  }" + lineSeparator + "  ";

	protected final String indentLineJ = lineSeparator + "  ";
	protected final String privateDoubleFieldStartD = lineSeparator + "  private double _";
	/**
	 * The caller writes a return type and name before this text. Each case label is the index
	 * value that selects its expression.
	 */
	protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";
	protected final String switchIndexOpen = " ) {" + lineSeparator + "    switch (_index) {";
	protected final String caseLabelStart = lineSeparator + "    case ";
	/**
	 * The return expression starts on a new line, and caseStatementEnd puts its semicolon on yet
	 * another line.
	 */
	protected final String caseReturnStart = ": return" + lineSeparator + "      ";
	protected final String lineBreakCaseEnd = lineSeparator;
	protected final String spaceCaseName = " ";
	protected final String caseStatementEnd = lineSeparator + ";";
	/**
	 * Every case returns, so control only reaches this throw for an index with no case. The caller
	 * appends the size expression, giving a message such as "Index: 5, size: 3".
	 */
	protected final String indexOutOfBoundsThrow = lineSeparator +
			"    }" + lineSeparator +
			"    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
	protected final String indexOutOfBoundsClose = ");" + lineSeparator + "  }" + lineSeparator + "  ";

	protected final String protectedModifierLine = lineSeparator + "  protected ";
	protected final String spaceProtected = " ";
	protected final String semicolonF2 = ";";

	protected final String indentLineK = lineSeparator + "  ";
	protected final String javadocOpenD = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseD2 = "</i>" + lineSeparator + "   */";
	protected final String indentLineL = lineSeparator + "  ";
	protected final String privateBooleanFieldStart = lineSeparator + "  private boolean _";
	protected final String visibleGetterBody = "_Visible() {" + lineSeparator + "    return ";
	protected final String lineBreakVisible = lineSeparator;
	protected final String spaceVisible = " ";
	protected final String visibleGetterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String javadocOpenE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String javadocCloseE2 = "</i>" + lineSeparator + "   */";
	protected final String indentLineM = lineSeparator + "  ";

	protected final String protectedModifierLineB = lineSeparator + "  protected ";
	protected final String spaceUnderscore = " _";
	/**
	 * Together with agentParamDecl and indexParamDeclFinal this forms the parameter list "( final
	 * Agent _a, final int _index ) {".
	 */
	protected final String createShapeStaticSuffix = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl = "final Agent _a, ";
	protected final String indexParamDeclFinal = "final int _index ) {";
	protected final String indentLineN = lineSeparator + "    ";
	/**
	 * Each listed element is reset to its default value before the shape is returned.
	 */
	protected final String setValueToDefaultCall = ".setValueToDefault();";
	protected final String returnShapeClose = lineSeparator + "    return shape;" + lineSeparator + "  }";

	protected final String javadocOpenF2 = lineSeparator +
			"  " + lineSeparator +
			"  /**" + lineSeparator +
			"   * <i>";
	protected final String javadocCloseF = "</i>" + lineSeparator + "   */";
	protected final String indentLineO = lineSeparator + "  ";
	protected final String privateIntFieldStart = lineSeparator + "  private int _";
	protected final String replicationGetterBody = "_Replication() {" + lineSeparator + "    return ";
	protected final String lineBreakReplication = lineSeparator;
	protected final String spaceReplication = " ";
	protected final String replicationGetterClose = lineSeparator + ";" + lineSeparator + "  }";
	protected final String protectedModifierLineC = lineSeparator + lineSeparator + "  protected ";
	protected final String replicatedShapeTypeStart = "ReplicatedShape<";
	protected final String genericClose3 = ">";
	protected final String spaceC4 = " ";
	protected final String semicolonG2 = ";";
	protected final String protectedModifierLineD = lineSeparator + "  protected ";
	protected final String spaceD2 = " ";
	protected final String semicolonH = ";";
	protected final String privateModifierLine = lineSeparator + lineSeparator + "  private ";
	protected final String arrayFieldStart = "[] _";
	protected final String arrayGetterOverrideHeader = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
	protected final String arrayTypeSpace = "[] ";
	protected final String arrayGetterBodyStart = "() {" + lineSeparator + "    return _";
	protected final String arrayGetterBodyEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
	protected final String gisMultiRegionFieldHeader = lineSeparator + "  protected GISMultiRegion ";
	protected final String gisMultiRegionPrivateStart = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
	/**
	 * The GIS region is built by a private factory method named "_<name>_xjal", with the name
	 * passed as a quoted string.
	 */
	protected final String gisMultiRegionConstructorStart = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
	protected final String quoteGIS = "\"";
	protected final String gisMultiRegionClose = " );" + lineSeparator + "  }";

	protected final String indentLineP = lineSeparator + "  ";
	protected final String createPersistentElementsHeader = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentElementsBodyOpen = "_xjal() {";
	/**
	 * Each value is set inside its own { } block. This lets the double, int and boolean forms all
	 * declare a local named _value in one generated method without a duplicate-variable error.
	 */
	protected final String doubleValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
	protected final String tabIndentA = lineSeparator + "\t\t";
	/**
	 * This also keeps the semicolon on a separate line from the spliced value expression.
	 */
	protected final String valueStatementSep = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	/**
	 * The value is passed with the MPS unit constant.
	 */
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
	protected final String intValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
	protected final String tabIndentB = lineSeparator + "\t\t";
	protected final String spaceIntValue = " ";
	protected final String valueStatementSepB = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
	protected final String booleanValueAssignStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
	protected final String tabIndentC = lineSeparator + "\t\t";
	protected final String spaceBooleanValue = " ";
	protected final String valueStatementSepC = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
	protected final String indentFour = lineSeparator + "    ";
	protected final String setEmbeddedObjectStart = ".setEmbeddedObject_xjal( ";
	protected final String closeParenSemicolonC = " );";
	protected final String methodCloseIndentB = lineSeparator + "  }" + lineSeparator + "  ";

	protected final String indentLineQ = lineSeparator + "  ";
	protected final String createPersistentElementsHeaderB = lineSeparator + "  private void _createPersistentElements";
	protected final String persistentElementsBodyOpenB = "_xjal() {";
	protected final String blockOpenIndent = lineSeparator + "    {";
	protected final String blockCloseIndent = lineSeparator + "    }";
	protected final String indentFourB = lineSeparator + "    ";
	/**
	 * Each element in this block is hidden as soon as it is created.
	 */
	protected final String setVisibleFalseCall = ".setVisible( false );";

	protected final String indentFourC2 = lineSeparator + "    ";
	protected final String newInstanceAssign2 = " = new ";
	protected final String thisArgStart = "(this, ";
	protected final String commaA = ", ";
	protected final String commaB = ", ";
	protected final String anonymousClassOpen = ") {";
	protected final String updateDynamicPropertiesHeader = lineSeparator +
			"      @Override" + lineSeparator +
			"      public void updateDynamicProperties() {" + lineSeparator +
			"        setVisible( _";
	/**
	 * Visibility is assigned from the generated _<name>_Visible() getter before
	 * super.updateDynamicProperties() runs.
	 */
	protected final String updateDynamicPropertiesTail = "_Visible() );" + lineSeparator +
			"        super.updateDynamicProperties();" + lineSeparator +
			"      }";

	protected final String indentFourD2 = lineSeparator + "    ";
	protected final String replicatedShapeInstanceStart = " = new ReplicatedShape<";
	protected final String replicatedShapeClassHeader = ">() {" + lineSeparator +
			"      @Override" + lineSeparator +
			"      public Class<";
	protected final String getShapeClassBodyStart = "> getShapeClass() {" + lineSeparator +
			"        return ";
	/**
	 * The class literal closes getShapeClass(). The replication count is then read from the
	 * generated _<name>_Replication() method each time getReplication() is called.
	 */
	protected final String getReplicationHeader = ".class;" + lineSeparator +
			"      }" + lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public int getReplication() {" + lineSeparator +
			"        return _";
	protected final String getReplicationTail = "_Replication();" + lineSeparator +
			"      }";
	protected final String publicMethodHeader = lineSeparator +
			"    " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public ";
	protected final String createShapeWithStaticPropertiesCall = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDeclB = "final Agent _a, ";
	protected final String indexParamDeclB = "int index ) {";
	protected final String indentEightA2 = lineSeparator + "        ";
	protected final String localVarAssignStart = " _e = _";
	protected final String createShapeStaticSuffixB2 = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgB = "_a, ";
	protected final String indexArgCloseB = "index );";
	/**
	 * The element created through the static-properties method is hidden before it is returned.
	 */
	protected final String setVisibleFalseLocalCall = lineSeparator + "        _e.setVisible( false );";
	protected final String returnLocalEndBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setShapeDynamicPropertiesHeader = lineSeparator +
			"      " + lineSeparator +
			"      @Override" + lineSeparator +
			"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * The replicated shape delegates dynamic properties to the shared
	 * _<name>_SetDynamicParams_xjal method, passing the same shape and index.
	 */
	protected final String setShapeDynamicPropertiesBodyStart = " shape, int index ) {" + lineSeparator + "        _";
	protected final String setShapeDynamicPropertiesTail = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
	protected final String anonymousClassEnd = lineSeparator + "    };";
	protected final String methodCloseLine = lineSeparator + "  }" + lineSeparator;
	protected final String lineBreakAfterMethod = lineSeparator;
	protected final String commentLinePrefixB = lineSeparator + "  // ";

	protected final String instantiatePersistentElementsHeader = lineSeparator +
			"  private void instantiatePersistentElements_xjal() {";
	protected final String indentFourE2 = lineSeparator + "    ";
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String commaC = ", ";
	protected final String commaD = ", ";
	protected final String commaE = ", ";
	protected final String closeParenSemicolonD = " );";
	protected final String tabLineA = lineSeparator + "\t";
	protected final String newInstanceAssignB = " = new ";
	protected final String openParen4 = "(";
	protected final String commaQuoteA = ", \"";
	protected final String quoteCommaA = "\", ";
	protected final String closeParenSemicolonE = ");";
	protected final String tabLineB = lineSeparator + "\t";
	protected final String newInstanceAssignC = " = new ";
	protected final String thisQuoteStart = "(this, \"";
	protected final String quoteCommaB = "\", ";
	protected final String commaF = ", ";
	protected final String commaG = ", ";
	protected final String commaH = ", ";
	protected final String commaI = ", ";
	protected final String commaJ = ", ";
	protected final String commaK = ", ";
	protected final String commaL = ", ";
	protected final String commaM = ", ";
	protected final String commaN = ", ";
	protected final String commaO = ", ";
	protected final String closeParenSemicolonF = ");";
	protected final String indentFourF = lineSeparator + "    ";
	protected final String newInstanceAssignD = " = new ";
	protected final String thisQuoteStartB = "(this, \"";
	protected final String quoteCommaC = "\", ";
	protected final String commaP = ", ";
	protected final String commaQ = ", ";
	protected final String commaR = ", ";
	protected final String closeWithTabs = ");  \t\t\t";
	protected final String tabUnderscore = lineSeparator + "\t_";
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolonI = ";";
	/**
	 * The persistent elements are created before the _initialize_ and initialize() calls that
	 * follow in the generated method.
	 */
	protected final String callCreatePersistentElements = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallSemicolon = "_xjal();";
	protected final String tabInitializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallSemicolonB = "_xjal();";
	protected final String indentFourG2 = lineSeparator + "    ";
	protected final String initializeCall2 = ".initialize();";
	protected final String indentFourH2 = lineSeparator + "    ";
	protected final String initializeCallB2 = ".initialize();";
	protected final String indentFourI = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallSemicolonC = "_xjal();";

	protected final String presentationGroupCreation = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * The class name written before ".this" makes it a qualified this, which names the enclosing
	 * instance of that class rather than any inner object.
	 */
	protected final String presentationGroupArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String commaS = ", ";
	protected final String commaT = ", ";
	/**
	 * This writes only a comment line into the generated code.
	 */
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentSixA = lineSeparator + "      ";
  protected final String nullFalseTrueArgs2 = "( null, false, true )";
  protected final String closeCallSemicolon = " );";
  protected final String backgroundColorStart = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEnd = " );";
  protected final String gridColorStart = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEnd = " );";
  protected final String indentFourSpaces = lineSeparator+"    ";
  protected final String setCameraCall2 = ".setCamera( ";
  protected final String argSeparatorSetCamera = ", ";
  protected final String newCamera3DCall = "new Camera3D( ";
  protected final String argSeparatorCamera3D = ", ";
  /**
   * The 300 between the two camera arguments is fixed text, not supplied by the caller.
   */
  protected final String camera3DSizeArgs = ", 300, ";
  protected final String argSeparatorCameraFov = ", ";
  /**
   * Closes the Camera3D constructor and passes false as the last setCamera argument.
   */
  protected final String camera3DTailArgs = " ), false";
  protected final String closeCallSemicolonCamera = " );";
  protected final String indentClosingBrace = 
      lineSeparator+"  }";

  protected final String overrideAnnotationLine = 
      lineSeparator+lineSeparator+"  @Override";
  protected final String indentTwoSpaces = lineSeparator+"  ";
  /**
   * Cameras are put into _output only when it is non-null, but the count is returned either way,
   * so a null argument yields the count alone.
   */
  protected final String getCameras3DStart = 
      lineSeparator+"  public int getCameras3D(Map<String, Camera3D> _output) {"+
        lineSeparator+"    if ( _output != null ) {";
  protected final String outputPutStart2 = 
      lineSeparator+"      _output.put( \"";
  /**
   * The camera name placed between outputPutStart2 and this fragment lands inside a Java string
   * literal, so quotes and backslashes in it must already be escaped.
   */
  protected final String outputPutKeySuffix = "\", this.";
  protected final String closeCallSemicolonOutput = " );";
  protected final String getCameras3DReturn = 
      lineSeparator+"    }"+
        lineSeparator+"    return ";
  /**
   * The count placed after "return " must be an int expression. With 2 the line reads "return 2 +
   * super.getCameras3D( _output );", so superclass cameras are added to this class's total.
   */
  protected final String getCameras3DSuperCall = 
      " + super.getCameras3D( _output );"+
      lineSeparator+"  }";
  protected final String presentationFieldDeclaration = 
      lineSeparator+"  protected ShapeTopLevelPresentationGroup presentation;"+
      lineSeparator+"  protected ShapeModelElementsGroup icon; ";

  protected final String overrideAnnotationLine2 = 
      lineSeparator+lineSeparator+"  @Override";
  protected final String indentTwoSpacesB = lineSeparator+"  ";
  protected final String getPresentationShapeMethod = 
      lineSeparator+"  public ShapeTopLevelPresentationGroup getPresentationShape() {"+
      lineSeparator+"    return presentation;"+
      lineSeparator+"  }"+
      lineSeparator+
          lineSeparator+"  @Override";

  protected final String indentTwoSpacesC = lineSeparator+"  ";
  protected final String getModelElementsShapeMethod = 
      lineSeparator+"  public ShapeModelElementsGroup getModelElementsShape() {"+
      lineSeparator+"    return icon;"+
      lineSeparator+"  }";
  /**
   * Opens an instance initializer block in the generated class. It runs on each construction,
   * after super() and before the rest of the constructor body.
   */
  protected final String initializerBlockStart = 
      lineSeparator+
      lineSeparator+"  {";
  protected final String tableIfStart = 
      lineSeparator+"\tif (";
  /**
   * The field is built only while it is still null, so running this block again leaves an existing
   * table function in place.
   */
  protected final String tableNullBlockStart = 
      " == null) {"+
      lineSeparator+"\t\t";
  protected final String tableBuilderAssign = 
      " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String tableBuildFunctionCall = 
      ").buildTableFunction( "+
      lineSeparator+"    \t\t";
  protected final String tableArgSeparatorA = ", ";
  protected final String tableArgSeparatorB = ", ";
  protected final String tableArgSeparatorC = 
      ","+
      lineSeparator+"    \t\t";
  protected final String tableCloseBlock = 
      " );"+
      lineSeparator+"    }";

  protected final String tableInitIfStart = 
      lineSeparator+"\tif (";
  /**
   * The schedule is filled only when its isInitialized() check is true at that moment.
   */
  protected final String tableInitializedCheck = 
      ".isInitialized()) {"+
      lineSeparator+"\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String scheduleFillCall = 
      ").fillSchedule("+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorA = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleClassArg = 
      ".class,"+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorB = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorC = 
      ","+
      lineSeparator+"\t\t  ";
  /**
   * Appends L to the number placed before it, so that value must be an integer literal. For
   * example, 3600 becomes the long literal "3600L,".
   */
  protected final String scheduleLongArg = 
      "L,"+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorD = 
      ","+
      lineSeparator+"\t\t  ";
  protected final String scheduleArgSeparatorE = 
      ","+
      lineSeparator+"\t\t  ";
  /**
   * Adds the same L suffix to the last numeric argument, then closes the fillSchedule call and the
   * if block.
   */
  protected final String scheduleCloseBlock = 
      "L"+
      lineSeparator+"\t\t  );"+
      lineSeparator+"    }";

  protected final String tableNullIfStart = 
      lineSeparator+"\tif (";
  protected final String tableNullBlockEnd = " == null) {";
  protected final String indentTablePrefix = lineSeparator+"\t\t";
  protected final String tableBuilderAssignB = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenTable = ")";
  protected final String buildCustomDistributionOfOptionsCall = ".buildCustomDistributionOfOptions(";
  protected final String classArgSemicolon = ".class);";
  protected final String indentTableBody = lineSeparator+"\t\t";
  protected final String tableBuilderAssignC = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenTableC = ")";
  /**
   * Ends inside an open string literal that customDistributionNameSeparator closes. The name
   * between them must already be escaped for a Java string.
   */
  protected final String buildCustomDistributionCall = ".buildCustomDistribution("+
      lineSeparator+"\t\t  \"";
  protected final String customDistributionNameSeparator = "\", ";
  protected final String indentCloseCall = 
      lineSeparator+"\t\t);";
  protected final String indentClosingBraceB = 
      lineSeparator+"    }";
  protected final String indentClosingBraceC = 
      lineSeparator+"  }";

  protected final String getWindowWidthMethod = 
      lineSeparator+
      lineSeparator+"  @Override"+
      lineSeparator+"  public int getWindowWidth() {"+
      lineSeparator+"    return ";
  /**
   * Starts with ";" to end the return statement opened by getWindowWidthMethod, so the width value
   * goes between the two. For a width of 800 the joined text reads "return 800;" followed by the
   * getWindowHeight header.
   */
  protected final String getWindowHeightMethod = 
      ";"+
      lineSeparator+"  }"+
      lineSeparator+
      lineSeparator+"  @Override"+
      lineSeparator+"  public int getWindowHeight() {"+
      lineSeparator+"    return ";
  protected final String overrideAnnotationTail = 
      ";"+
      lineSeparator+"  }"+
      lineSeparator+"  "+
      lineSeparator+"  @Override";


  protected final String indentTwoSpacesD = lineSeparator+"  ";
  protected final String onDestroyMethodStart = 
      lineSeparator+"  public void onDestroy_xjal() {";
  /**
   * Text after "// " must be a single line, because a line break in it would turn the rest into
   * live code.
   */
  protected final String commentIndentStart = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesB = lineSeparator+"    ";
  protected final String destroyCallSemicolon = ".destroy();";

  protected final String indentFourSpacesC = lineSeparator+"    ";
  protected final String closeCallSemicolonB = ".close();";

  protected final String indentFourSpacesD = lineSeparator+"    ";
  protected final String writeFileCallSemicolon = ".writeFile();";

  protected final String indentFourSpacesE = lineSeparator+"    ";
  protected final String dotSeparator = ".";
  protected final String emptyCallSemicolon = "();";

  protected final String commentLineStart = 
      lineSeparator+"  // ";
  /**
   * The data set name is appended to the "_ds_" prefix, so a name of speed iterates over the field
   * _ds_speed.
   */
  protected final String dataSetLoopStart = 
      lineSeparator+"    for ( DataSet _d : _ds_";
  protected final String dataSetLoopEnd = 
      " ) {"+
      lineSeparator+"  \t  _d.destroyUpdater_xjal();"+
      lineSeparator+"    }";
  protected final String dataSetFieldPrefix = 
      lineSeparator+"    _ds_";

  protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
  protected final String indentFourSpacesF = lineSeparator+"    ";
  protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
  protected final String indentFourSpacesG = lineSeparator+"    ";
  protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
  protected final String logToDBStart = 
      lineSeparator+"    logToDB( ";
  /**
   * This form logs one quoted text. logToDBStartB below joins two texts with " : " inside the same
   * string literal.
   */
  protected final String logToDBQuoteStart = ", \"";
  protected final String logToDBQuoteEnd = "\" );";
  protected final String logToDBStartB = 
      lineSeparator+"    logToDB( ";
  protected final String logToDBQuoteStartB = ", \"";
  protected final String logToDBSeparator = " : ";
  protected final String logToDBQuoteEndB = "\" );";
  /**
   * The superclass onDestroy_xjal runs last, after this class has destroyed, closed and written
   * its own resources.
   */
  protected final String superOnDestroyCall = 
      lineSeparator+"    super.onDestroy_xjal();"+
      lineSeparator+"  }"+
      lineSeparator;

  protected final String commentIndentStartB = 
      lineSeparator+"  // ";
  protected final String lineSeparatorB = lineSeparator;
  protected final String spaceB2 = " ";

  protected final String commentIndentStartC = 
      lineSeparator+"  // ";
  protected final String lineSeparatorC = lineSeparator;

  protected final String indentTwoSpacesE = lineSeparator+"  ";

  protected final String indentTwoSpacesF = lineSeparator+"  ";
  protected final String mainMethodStart = 
      lineSeparator+"  public static void main(String[] args) {"+
      lineSeparator+"    "+
      lineSeparator+"    COMMAND_LINE_ARGUMENTS_xjal = args;"+
      lineSeparator+"    prepareBeforeExperimentStart_xjal( ";
  protected final String classArgSemicolonB = ".class );";
  protected final String indentFourSpacesH = lineSeparator+"    ";
  protected final String exAssignSeparator = " ex = new ";
  /**
   * Command-line arguments are stored twice: in the static COMMAND_LINE_ARGUMENTS_xjal before the
   * experiment exists, and then on the experiment instance.
   */
  protected final String newExperimentCallEnd = "();"+
      lineSeparator+"    ex.setCommandLineArguments_xjal( args );";
  /**
   * host.launch() comes after ex.setup( host ), so the experiment is configured before it is
   * launched.
   */
  protected final String mainMethodBody = " "+
      lineSeparator+
      lineSeparator+"    IExperimentHost host = new ExperimentHost( ex );"+
      lineSeparator+"    "+
      lineSeparator+"    ex.setup( host );"+
      lineSeparator+"    "+
      lineSeparator+"    host.launch();"+
      lineSeparator+"  }";
  protected final String lineSeparatorD = lineSeparator;

  protected final String indentTwoSpacesG = lineSeparator+"  ";
  /**
   * defaultReadObject restores the serialized fields first. The " = new ...();" lines appended
   * after it run later, so they replace whatever the stream supplied for those fields.
   */
  protected final String readObjectMethod = 
      lineSeparator+"  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"+
      lineSeparator+"    in.defaultReadObject();";
  protected final String indentFourSpacesI = lineSeparator+"    ";
  protected final String newAssignSeparator = " = new ";
  protected final String newCallSemicolon = "();";
  protected final String indentClosingBraceD = 
      lineSeparator+"  }";

  protected final String lineSeparatorE = lineSeparator;

  protected final String overrideAnnotationC2 = 
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesH = lineSeparator+"  ";
  protected final String initDefaultRandomMethod = 
      lineSeparator+"  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String setDefaultRandomGeneratorLine = 
      lineSeparator+"    _e.setDefaultRandomGenerator( new java.util.Random() );";
  /**
   * This seeds whatever generator the engine holds at that point, so it has to follow
   * setDefaultRandomGeneratorLine to act on the new one.
   */
  protected final String setSeedLine = 
      lineSeparator+"    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String closeCallSemicolonC = " );";
  protected final String randomGeneratorDeclaration = 
      lineSeparator+"\tjava.util.Random _g = ";
  protected final String lineSeparatorF = lineSeparator;
  protected final String spaceC = " ";
  /**
   * The semicolon sits on a new line so that a trailing // comment in the inserted generator
   * expression cannot swallow it.
   */
  protected final String setRandomGeneratorEnd = 
      lineSeparator+";\t"+
      lineSeparator+"    _e.setDefaultRandomGenerator( _g );";
  protected final String indentClosingBraceE = 
      lineSeparator+"  }"+
      lineSeparator;

  protected final String publicMethodStart = 
      lineSeparator+"  public ";
  /**
   * After publicMethodStart and a class name, this forms a no-argument constructor that delegates
   * to super( false ).
   */
  protected final String superFalseConstructorBody = "() {"+
      lineSeparator+"    super( false );"+
      lineSeparator+"  }"+
      lineSeparator;

  protected final String commentIndentStartD = 
      lineSeparator+"  // ";
  protected final String publicMethodStartB = 
      lineSeparator+"  public ";
  protected final String spaceD4 = " ";
  protected final String semicolon2 = ";";
  protected final String lineSeparatorG = lineSeparator;
  protected final String javadocStart = 
      lineSeparator+"  /**"+
      lineSeparator+"   * ";
  protected final String javadocEndOverride = 
      lineSeparator+"   */"+
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesI = lineSeparator+"  ";
  protected final String setupEngineMethod = 
      lineSeparator+"  public void setupEngine(Engine engine) {";
  protected final String setATOLCall = 
      lineSeparator+"    engine.setATOL( ";
  protected final String setRTOLCall = 
      " );"+
      lineSeparator+"    engine.setRTOL( ";
  protected final String setTTOLCall = 
      " );"+
      lineSeparator+"    engine.setTTOL( ";
  protected final String setHTOLCall = 
      " );"+
      lineSeparator+"    engine.setHTOL( ";
  protected final String setSolverODECall = 
      " );"+
      lineSeparator+"    engine.setSolverODE( ";
  protected final String setSolverNAECall = 
      " );"+
      lineSeparator+"    engine.setSolverNAE( ";
  protected final String setSolverDAECall = 
      " );"+
      lineSeparator+"    engine.setSolverDAE( ";
  /**
   * Closes the setSolverDAE call. setVMethodsCall after it opens a new statement without closing
   * anything.
   */
  protected final String closeCallSemicolonD = " );";
  protected final String setVMethodsCall = 
      lineSeparator+"    engine.setVMethods( ";
  protected final String setSimultaneousEventsCall = 
      " );"+
      lineSeparator+"    engine.setSimultaneousEventsSelectionMode( ";
  /**
   * Closes the setSimultaneousEventsSelectionMode call and leaves a blank line before the time
   * settings.
   */
  protected final String setStartTimeCall = 
      " );"+
      lineSeparator+
      lineSeparator+"    engine.setStartTime( ";
  protected final String setTimeUnitCall = 
      " );"+
      lineSeparator+"    engine.setTimeUnit( ";
  protected final String setStartDateCall = 
      " );"+
      lineSeparator+"    engine.setStartDate( ";
  protected final String closeCallSemicolonE = " );";
  protected final String setStopDateCall = 
      lineSeparator+"    engine.setStopDate( ";
  protected final String closeCallSemicolonF = " );";
  protected final String setStopTimeCall = 
      lineSeparator+"    engine.setStopTime( ";
  protected final String closeCallSemicolonG = " );";
  /**
   * Closes setupEngine and opens the Javadoc for the next method. Its text goes after "   * ", and
   * javadocEndOverrideB closes it.
   */
  protected final String setupEngineEndBlock = 
      lineSeparator+"  }"+
      lineSeparator+
      lineSeparator+"  /**"+
      lineSeparator+"   * ";

  protected final String javadocEndOverrideB = 
      lineSeparator+"   */"+
      lineSeparator+"  @Override";
  protected final String indentTwoSpacesJ = lineSeparator+"  ";
  protected final String setupMethod = 
      lineSeparator+"  public void setup( IExperimentHost _e ) {";
  protected final String setNameCallStart = 
      lineSeparator+"    setName( \"";
  protected final String setNameCallEnd = 
      "\" );"+
      lineSeparator;

  protected final String commentIndentStartE = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesJ = lineSeparator+"    ";
  protected final String setSearchBoundsCall3 = ".setSearchBounds( ";
  protected final String searchBoundsSeparatorA = ", ";
  protected final String searchBoundsSeparatorB = ", ";
  protected final String searchBoundsSeparatorC = ", ";
  protected final String closeCallSemicolonH = " );";
  protected final String indentTabA = lineSeparator+"\t";
  protected final String newAssignSeparatorB = " = new ";

  protected final String newCallParen = "(";
  protected final String newCallNameQuoteStart = ", \"";
  protected final String newCallNameQuoteEnd = "\", ";
  protected final String newCallEnd = ");";
  protected final String indentTabB = lineSeparator+"\t";
  protected final String newAssignSeparatorC = " = new ";

  protected final String newThisCallStart = "(this, \"";
  protected final String newThisCallNameEnd = "\", ";
  protected final String newThisSeparatorA = ", ";
  protected final String newThisSeparatorB = ", ";
  protected final String newThisSeparatorC = ", ";
  protected final String newThisSeparatorD = ", ";
  protected final String newThisSeparatorE = ", ";
  protected final String newThisSeparatorF = ", ";
  protected final String newThisSeparatorG = ", ";
  protected final String newThisSeparatorH = ", ";
  protected final String newThisSeparatorI = ", ";
  protected final String newThisSeparatorJ = ", ";
  protected final String newThisCallEnd = ");";
  protected final String indentFourSpacesK = lineSeparator+"    ";
  protected final String newAssignSeparatorD = " = new ";

  protected final String newThisCallStartB = "(this, \"";
  protected final String newThisCallNameEndB = "\", ";
  protected final String newThisSeparatorK = ", ";
  protected final String newThisSeparatorL = ", ";
  protected final String newThisSeparatorM = ", ";
  protected final String newThisCallTabEnd = ");  \t\t\t";
  /**
   * With a name between them, this and underscoreAssignXjal yield "_name_xjal = ", e.g.
   * "_road_xjal = ".
   */
  protected final String underscoreIndentA = lineSeparator+"\t_";

  protected final String underscoreAssignXjal = "_xjal = ";
  protected final String semicolonB3 = ";";
  protected final String createPersistentElementsCall = 
      lineSeparator+"    _createPersistentElements";
  protected final String xjalCallEnd = "_xjal();";
  protected final String initializeCallPrefix = 
      lineSeparator+"\t_initialize_";
  protected final String xjalCallEndB = "_xjal();";
  protected final String indentFourSpacesL = lineSeparator+"    ";
  protected final String initializeCallEnd = ".initialize();";
  protected final String indentFourSpacesM = lineSeparator+"    ";
  protected final String initializeCallEndB = ".initialize();";
  protected final String indentFourSpacesN = lineSeparator+"    ";
  protected final String assignUnderscoreA = " = _";
  protected final String xjalCallEndC = "_xjal();";
  protected final String presentationNewCall = 
      lineSeparator+"    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * The enclosing class name goes before this to form a qualified this, e.g. "Main.this, true, 0,
   * 0, 0, 0 ".
   */
  protected final String presentationNewArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitializeCall = 
      lineSeparator+"    presentation.initialize_xjal( false, false ";
  protected final String presentationInitArgSeparatorA = ", ";
  protected final String presentationInitArgSeparatorB = ", ";
  protected final String defaultLightComment3 = 
      lineSeparator+"      // default light";
  protected final String indentSixSpaces = lineSeparator+"      ";
  protected final String nullFalseTrueArgsB = "( null, false, true )";
  protected final String closeCallSemicolonJ = " );";
  /**
   * Same text as backgroundColorStart, but a separate field. Editing one copy does not change the
   * others, including backgroundColorStartC.
   */
  protected final String backgroundColorStartB = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEndB = " );";
  protected final String gridColorStartB = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEndB = " );";
  protected final String indentFourSpacesO = lineSeparator+"    ";
  protected final String setCameraCallB = ".setCamera( ";
  protected final String setCameraSeparatorA = ", ";
  protected final String newCamera3DCallB = "new Camera3D( ";
  protected final String camera3DSeparatorA = ", ";
  protected final String camera3DSizeArgsB = ", 300, ";
  protected final String camera3DSeparatorB = ", ";
  protected final String camera3DTailArgsB = " ), false";
  protected final String closeCallSemicolonK = " );";
  protected final String lineSeparatorH = lineSeparator;

  protected final String commentIndentStartF = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesP = lineSeparator+"    ";
  protected final String getConnectionCall = ".getConnection();";
  protected final String indentFourSpacesQ = lineSeparator+"    ";
  protected final String readFileCall = ".readFile();";
  protected final String lineSeparatorI = lineSeparator;
  protected final String lineSeparatorJ = lineSeparator;

  protected final String indentFourSpacesR = lineSeparator+"    ";
  protected final String executeAndMapCall = ".executeAndMap();";
  protected final String commentIndentStartG = 
      lineSeparator+"    // ";
  protected final String indentFourSpacesS = lineSeparator+"    ";
  protected final String setSearchBoundsCallB = ".setSearchBounds( ";
  protected final String searchBoundsSeparatorD = ", ";
  protected final String searchBoundsSeparatorE = ", ";
  protected final String searchBoundsSeparatorF = ", ";
  protected final String closeCallSemicolonL = " );";
  protected final String indentTabC = lineSeparator+"\t";
  protected final String newAssignSeparatorE = " = new ";

  protected final String newCallParenB = "(";
  protected final String newCallNameQuoteStartB = ", \"";
  protected final String newCallNameQuoteEndB = "\", ";
  protected final String newCallEndB = ");";
  protected final String indentTabD = lineSeparator+"\t";
  protected final String newAssignSeparatorF = " = new ";

  protected final String newThisCallStartC = "(this, \"";
  protected final String newThisCallNameEndC = "\", ";
  protected final String newThisSeparatorN = ", ";
  protected final String newThisSeparatorO = ", ";
  protected final String newThisSeparatorP = ", ";
  protected final String newThisSeparatorQ = ", ";
  protected final String newThisSeparatorR = ", ";
  protected final String newThisSeparatorS = ", ";
  protected final String newThisSeparatorT = ", ";
  protected final String newThisSeparatorU = ", ";
  protected final String newThisSeparatorV = ", ";
  protected final String newThisSeparatorW = ", ";
  protected final String newThisCallEndB = ");";
  protected final String indentFourSpacesT = lineSeparator+"    ";
  protected final String newAssignSeparatorG = " = new ";

  protected final String newThisCallStartD = "(this, \"";
  protected final String newThisCallNameEndD = "\", ";
  protected final String newThisSeparatorX = ", ";
  protected final String newThisSeparatorY = ", ";
  protected final String newThisSeparatorZ = ", ";
  protected final String newThisCallTabEndB = ");  \t\t\t";
  protected final String underscoreIndentB = lineSeparator+"\t_";

  protected final String underscoreAssignXjalB = "_xjal = ";
  protected final String semicolonC = ";";
  protected final String createPersistentElementsCallB = 
      lineSeparator+"    _createPersistentElements";
  protected final String xjalCallEndD = "_xjal();";
  protected final String initializeCallPrefixB = 
      lineSeparator+"\t_initialize_";
  protected final String xjalCallEndE = "_xjal();";
  protected final String indentFourSpacesU = lineSeparator+"    ";
  protected final String initializeCallEndC = ".initialize();";

  protected final String indentFourSpacesV = lineSeparator+"    ";
  protected final String initializeCallEndD = ".initialize();";

  protected final String indentFourSpacesW = lineSeparator+"    ";
  protected final String assignUnderscoreB = " = _";
  protected final String xjalCallEndF = "_xjal();";
  /**
   * Repeats presentationNewCall as its own field, so both copies have to be kept in step by hand.
   */
  protected final String presentationNewCallB = 
      lineSeparator+"    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String presentationNewArgsB = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitializeCallB = 
      lineSeparator+"    presentation.initialize_xjal( false, false ";
  protected final String presentationInitArgSeparatorC = ", ";
  protected final String presentationInitArgSeparatorD = ", ";
  protected final String defaultLightCommentB = 
      lineSeparator+"      // default light";
  protected final String indentSixSpacesB = lineSeparator+"      ";
  protected final String nullFalseTrueArgsC = "( null, false, true )";
  protected final String closeCallSemicolonM = " );";
  protected final String backgroundColorStartC = 
      lineSeparator+"    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String backgroundColorEndC = " );";
  protected final String gridColorStartC = 
      lineSeparator+"    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorEndC = " );";
  protected final String indentFourSpacesX = lineSeparator+"    ";
  protected final String setCameraCallC = ".setCamera( ";
  protected final String setCameraSeparatorB = ", ";
  protected final String newCamera3DCallC = "new Camera3D( ";
  protected final String camera3DSeparatorC = ", ";
  protected final String camera3DSizeArgsC = ", 300, ";
  protected final String camera3DSeparatorD = ", ";

  /**
   * Builds an instance whose fragments use the given separator. The static override is read only
   * while the new instance's field initializers run, and is cleared straight after, so later plain
   * constructions fall back to the system property. Synchronized so two concurrent calls cannot
   * see each other's override.
   */
  public static synchronized CodeTemplates4 create(String lineSeparator) {
    lineSeparatorOverride = lineSeparator;
    CodeTemplates4 res = new CodeTemplates4();
    lineSeparatorOverride = null;
    return res;
  }

  /**
   * The superclass constructor runs before this class's field initializers, so this returns null
   * if it is called during superclass construction.
   */
  @Override
  protected String getLineSeparator() {
    return lineSeparator;
  }
  protected final String falseArgSuffix = " ), false";
  protected final String closeCallSuffix = " );";
  protected final String newlineCommentIndent = lineSeparator + "    // ";
  protected final String newlineIndent = lineSeparator + "    ";
  protected final String setSearchBoundsCall2 = ".setSearchBounds( ";
  protected final String commaSepA = ", ";
  protected final String commaSepB = ", ";
  protected final String commaSepC = ", ";
  protected final String closeCallB = " );";
  /**
   * Tab indentation here and four-space indentation in the neighbouring fragments are both emitted
   * exactly as written; the generated text mixes the two.
   */
  protected final String newlineTab = lineSeparator + "\t";
  protected final String newAssignment = " = new ";
  protected final String openParen = "(";
  protected final String commaQuote = ", \"";
  protected final String quoteComma = "\", ";
  protected final String closeStatement = ");";
  protected final String newlineTabB = lineSeparator + "\t";
  protected final String newAssignmentB = " = new ";
  protected final String thisQuoteOpen = "(this, \"";
  protected final String quoteCommaB2 = "\", ";
  protected final String commaSepD = ", ";
  protected final String commaSepE = ", ";
  protected final String commaSepF = ", ";
  protected final String commaSepG = ", ";
  protected final String commaSepH = ", ";
  protected final String commaSepI = ", ";
  protected final String commaSepJ = ", ";
  protected final String commaSepK = ", ";
  protected final String commaSepL = ", ";
  protected final String commaSepM = ", ";
  protected final String closeStatementB = ");";
  protected final String newlineIndentB = lineSeparator + "    ";
  protected final String newAssignmentC = " = new ";
  protected final String thisQuoteOpenB = "(this, \"";
  protected final String quoteCommaC2 = "\", ";
  protected final String commaSepN = ", ";
  protected final String commaSepO = ", ";
  protected final String commaSepP = ", ";
  /**
   * The trailing spaces and tabs after ");" are part of the emitted text.
   */
  protected final String closeStatementPadded = ");  \t\t\t";
  protected final String newlineTabUnderscore = lineSeparator + "\t_";
  protected final String xjalAssign = "_xjal = ";
  protected final String semicolon3 = ";";
  protected final String createPersistentElementsLine = lineSeparator + "    _createPersistentElements";
  protected final String xjalCall = "_xjal();";
  protected final String initializeLinePrefix = lineSeparator + "\t_initialize_";
  protected final String xjalCallB = "_xjal();";
  protected final String newlineIndentC = lineSeparator + "    ";
  protected final String initializeCall = ".initialize();";
  protected final String newlineIndentD = lineSeparator + "    ";
  protected final String initializeCallB = ".initialize();";
  protected final String newlineIndentE = lineSeparator + "    ";
  protected final String assignUnderscore2 = " = _";
  protected final String xjalCallC = "_xjal();";
  protected final String presentationCreateLine = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * Starts with ".this", so the text emitted just before it must be a class name to form a
   * qualified this expression.
   */
  protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitLine = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String commaSepQ = ", ";
  protected final String commaSepR = ", ";
  protected final String defaultLightComment2 = lineSeparator + "      // default light";
  protected final String lineIndentSix = lineSeparator + "      ";
  protected final String nullFalseTrueArgs = "( null, false, true )";
  protected final String closeCallC = " );";
  protected final String backgroundColorLine = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String closeCallD = " );";
  protected final String gridColorLine = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String closeCallE = " );";
  protected final String newlineIndentF = lineSeparator + "    ";
  protected final String setCameraCall = ".setCamera( ";
  protected final String commaSepS = ", ";
  protected final String newCamera3DOpen = "new Camera3D( ";
  protected final String commaSepT = ", ";
  /**
   * The literal 300 sits between two Camera3D arguments in the emitted constructor call.
   */
  protected final String commaSep300 = ", 300, ";
  protected final String commaSepU = ", ";
  protected final String falseArgSuffixB = " ), false";
  protected final String closeCallF = " );";
  protected final String iconGroupLine = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
  /**
   * Same qualified-this rule as presentationArgs: a class name must come right before this
   * fragment.
   */
  protected final String elementPropertyOpen = ".this, getElementProperty( \"";
  protected final String dot = ".";
  protected final String iconDescriptorSuffix = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
  protected final String commaSepV = ", ";
  protected final String closeCallG = " );";
  protected final String addAllLine = lineSeparator + "    addAll( ";
  protected final String commaSepW = ", ";
  protected final String newKeyword = "new ";
  protected final String arrayBrackets = "[] ";
  protected final String newlineAliasA = lineSeparator;
  protected final String spaceB = " ";
  protected final String closeLineIndent = lineSeparator + "    );";
  protected final String zoomPanningLine = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
  /**
   * Closes the previous call and opens the next one in a single fragment, so no separate close
   * fragment goes between them.
   */
  protected final String developerPanelLine = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
  protected final String developerPanelVisibleLine = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
  protected final String closeCallH = " );";
  protected final String newlineIndentG = lineSeparator + "    ";
  protected final String setValueToDefaultCall2 = ".setValueToDefault();";
  protected final String loadRootSnapshotLine = lineSeparator + "    setLoadRootFromSnapshot( \"";
  protected final String closeQuoteCall = "\" );";
  protected final String newlineIndentH = lineSeparator + "    ";
  protected final String newlineAliasB = lineSeparator;
  protected final String spaceC2 = " ";
  protected final String closeBraceOverrideBlock = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwo2 = lineSeparator + "  ";
  protected final String publicMethodPrefix = lineSeparator + "  public ";
  protected final String createRootSignature = " createRoot( Engine engine ) {";
  protected final String commentLine = lineSeparator + "    // ";
  protected final String returnNewLine = lineSeparator + "    return new ";
  protected final String nullEngineArgs = "( engine, null, null )";
  protected final String openBrace = " {";
  protected final String overridePublicBlock = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String spaceD3 = " ";
  protected final String openParenSpace3 = "( ";
  protected final String methodOpenLine = " ) {" + lineSeparator + "        ";
  protected final String returnKeyword2 = "return ";
  /**
   * Together with xjalThisArg this forms a call to "root_<name>_xjal( this ...", which must match
   * the method declared through rootPrefixB and xjalFinalParam.
   */
  protected final String rootPrefix = "root_";
  protected final String xjalThisArg = "_xjal( this";
  protected final String methodCloseLine2 = " );" + lineSeparator + "      }";
  protected final String blockClose4 = lineSeparator + "    }";
  protected final String semicolonB4 = ";";
  /**
   * Text written between this and closeThrowString ends up inside a Java string literal in the
   * generated code.
   */
  protected final String throwRuntimeLine = lineSeparator + "\tthrow new RuntimeException(\"";
  protected final String closeThrowString = "\");";
  protected final String closeBraceIndent = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotation2 = lineSeparator + "  @Override";
  protected final String indentTwoB2 = lineSeparator + "  ";
  protected final String onBeforeSimulationRunHeader = lineSeparator + "  public void onBeforeSimulationRun(";
  protected final String rootParamClose = " root) {";
  protected final String indentFourC = lineSeparator + "    ";
  /**
   * Copies a field out of the root object into a same-named target.
   */
  protected final String assignRootField = " = root.";
  protected final String semicolonC2 = ";";
  protected final String indentFourD = lineSeparator + "    ";
  protected final String newlineAliasC = lineSeparator;
  protected final String spaceE = " ";
  protected final String closeBraceBlockB = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationB = lineSeparator + "  @Override";
  protected final String indentTwoC2 = lineSeparator + "  ";
  protected final String onEngineFinishedHeader = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
  /**
   * The type written before " root = (" and the one written inside the cast should be the same, or
   * the generated assignment does not compile.
   */
  protected final String rootCastOpen = " root = (";
  protected final String engineRootCastLine = ") getEngine().getRoot();" + lineSeparator + "    // ";
  protected final String indentFourE = lineSeparator + "    ";
  protected final String newlineAliasD = lineSeparator;
  protected final String spaceF = " ";
  protected final String closeBraceBlockC = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationC = lineSeparator + "  @Override";
  protected final String indentTwoD2 = lineSeparator + "  ";
  protected final String onAfterIterationHeader = lineSeparator + "  public void onAfterIteration() {";
  protected final String commentIndentB = lineSeparator + "    // ";
  protected final String indentFourF2 = lineSeparator + "    ";
  protected final String newlineAliasE = lineSeparator;
  protected final String spaceG = " ";
  /**
   * The size is read once into _cnt, and each element's updateData() is called by index.
   */
  protected final String forLoopOpen = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
  protected final String forLoopSizeCondition = ".size(); _index < _cnt; _index++) {";
  protected final String indentEightA = lineSeparator + "        ";
  protected final String forLoopBodyClose = ".get(_index).updateData(); " + lineSeparator + "      }";
  protected final String indentSixA2 = lineSeparator + "      ";
  protected final String updateDataCall = ".updateData();";
  protected final String indentSixB = lineSeparator + "      ";
  protected final String updateCall = ".update();";
  protected final String closeBraceBlockD = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationD = lineSeparator + "  @Override";
  protected final String indentTwoE = lineSeparator + "  ";
  protected final String onAfterExperimentHeader = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
  protected final String indentEightB = lineSeparator + "        ";
  protected final String newlineAliasF = lineSeparator;
  protected final String spaceH2 = " ";
  protected final String closeBraceNewline2 = lineSeparator + "  }" + lineSeparator;
  protected final String overrideAnnotationE = lineSeparator + "  @Override";
  protected final String indentTwoF = lineSeparator + "  ";
  protected final String evaluateStopConditionsHeader = lineSeparator + "  public boolean evaluateStopConditions(";
  protected final String rootParamCloseB = " root) {";
  /**
   * Stop conditions are joined with ||, and each one is wrapped in its own parentheses so
   * operators inside a user condition cannot bind across the ||.
   */
  protected final String returnKeywordB = lineSeparator + "    return";
  protected final String orOperator = " ||";
  protected final String conditionOpen = lineSeparator + "      ( ";
  protected final String newlineAliasG = lineSeparator;
  protected final String spaceI2 = " ";
  /**
   * The closing parenthesis goes on its own line, so a condition ending in a // comment does not
   * swallow it.
   */
  protected final String conditionClose = lineSeparator + "      )";
  protected final String semicolonD2 = ";";
  /**
   * This alternate form assigns each condition to _t and returns _t; with no condition it returns
   * false.
   */
  protected final String booleanTDeclaration = lineSeparator + "    boolean _t = false;";
  protected final String booleanTAssign = lineSeparator + "    _t = ";
  protected final String newlineAliasH = lineSeparator;
  protected final String spaceJB = " ";
  /**
   * A lone ";" on a new line ends the "_t = ..." statement even when the emitted expression ends
   * with a // comment.
   */
  protected final String emptyStatement = lineSeparator + "    ;";
  protected final String returnTLine = lineSeparator + "\treturn _t;";
  protected final String closeBraceBlockE = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String indentTwoG = lineSeparator + "  ";
  protected final String indentTwoH2 = lineSeparator + "  ";
  protected final String publicMethodPrefixB = lineSeparator + "  public ";
  /**
   * Declares root_<name>_xjal( final <Type> <name> ), the counterpart of the call built from
   * rootPrefix and xjalThisArg.
   */
  protected final String rootPrefixB = " root_";
  protected final String xjalFinalParam = "_xjal( final ";
  protected final String spaceK = " ";
  protected final String paramClose = " ) {";
  protected final String closeBraceC = lineSeparator + "  }";
  protected final String overrideAnnotationF = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoI2 = lineSeparator + "  ";
  protected final String resetHeader = lineSeparator + "  public void reset() {";
  protected final String commentIndentC = lineSeparator + "    // ";
  protected final String indentFourG = lineSeparator + "    ";
  protected final String newlineAliasI = lineSeparator;
  protected final String spaceL2 = " ";
  protected final String newlineAliasJ = lineSeparator;
  protected final String commentIndentD = lineSeparator + "    // ";
  protected final String setUseReplicationsLine = lineSeparator + "    setUseReplications( ";
  protected final String closeCallI = " );";
  protected final String setFixedReplicationsLine = lineSeparator + "    setFixedReplicationsNumber( ";
  protected final String closeCallJ = " );";
  protected final String setVariableReplicationsLine = lineSeparator + "    setVariableReplicationsNumber( ";
  protected final String commaSepX = ", ";
  protected final String commaSepY = ", ";
  protected final String commaSepZ = ", ";
  protected final String closeCallK = " );";
  protected final String closeBraceBlockF = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationG = lineSeparator + "  @Override";
  protected final String indentTwoJ = lineSeparator + "  ";
  protected final String confidenceComputationHeader = lineSeparator + "  public double getValueForConfidenceComputation(";
  protected final String confidenceComputationBody = " root) {" + lineSeparator + "    return ";
  protected final String newlineAliasK = lineSeparator;
  protected final String spaceM2 = " ";
  /**
   * The semicolon is on its own line for the same reason as emptyStatement: a trailing // comment
   * in the returned expression cannot hide it.
   */
  protected final String closeBlockSemicolon = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String maximumIterationsHeader = lineSeparator + "  @Override" + lineSeparator + "  public int getMaximumIterations() {" + lineSeparator + "    return ";
  protected final String closeBlockSemicolonB = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoK = lineSeparator + "  ";
  protected final String setupRootParametersHeader = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceN2 = " ";
  protected final String setupRootParametersSignatureTail = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssign = " root = ";
  protected final String compatibilityComment = "; // for compatibility";
  protected final String indentFourH = lineSeparator + "    ";
  protected final String spaceO2 = " ";
  protected final String semicolonE = ";";
  protected final String indentFourI2 = lineSeparator + "    ";
  protected final String assignSpaced = " = ";
  /**
   * Produces "<target>._<name>_DefaultValue_xjal();", which resets a parameter to the value of its
   * default method.
   */
  protected final String defaultValueUnderscore = "._";
  protected final String defaultValueCall = "_DefaultValue_xjal();";
  /**
   * The generated code calls the set_ setter when callOnChangeActions is true and assigns the
   * field directly otherwise.
   */
  protected final String callOnChangeIfOpen = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixC = lineSeparator + "      ";
  protected final String setterPrefix = ".set_";
  protected final String setterArgOpen = "( ";
  protected final String elseBranchOpen = " );" + lineSeparator + "    } else {";
  protected final String indentSixD = lineSeparator + "      ";
  protected final String dotB = ".";
  protected final String assignSpacedB = " = ";
  protected final String elseBranchClose = ";" + lineSeparator + "    }";
  protected final String closeBraceBlockG = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rangeParametersNumberHeader = lineSeparator + "  @Override" + lineSeparator + "  public int getRangeParametersNumber() {" + lineSeparator + "    return ";
  protected final String closeBlockSemicolonC = ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String indentTwoL2 = lineSeparator + "  ";
  /**
   * Generated _<name>_From, _To and _Step accessors; the text between the throw fragments is a
   * string literal message.
   */
  protected final String privateMethodPrefix = lineSeparator + "  private ";
  protected final String underscoreSpace = " _";
  protected final String fromMethodSuffix = "_From() {";
  protected final String throwExceptionOpen = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionClose = "\" )";
  protected final String closeBraceD = lineSeparator + "  }";
  protected final String indentTwoM2 = lineSeparator + "  ";
  protected final String privateMethodPrefixB = lineSeparator + "  private ";
  protected final String underscoreSpaceB = " _";
  protected final String toMethodSuffix = "_To() {";
  protected final String throwExceptionOpenB = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionCloseB = "\" )";
  protected final String closeBraceE = lineSeparator + "  }";
  protected final String indentTwoN2 = lineSeparator + "  ";
  protected final String privateMethodPrefixC = lineSeparator + "  private ";
  protected final String underscoreSpaceC = " _";
  protected final String stepMethodSuffix = "_Step() {";
  protected final String throwExceptionOpenC = lineSeparator + "    throw new RuntimeException( \"";
  protected final String throwExceptionCloseC = "\" )";
  protected final String closeBraceBlockH = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationH = lineSeparator + "  @Override";
  protected final String indentTwoO2 = lineSeparator + "  ";
  /**
   * The array size written between this and arrayClose must equal the number of res[...]
   * assignments that follow.
   */
  protected final String rangeValuesNumbersHeader = lineSeparator + "  public int[] calculateRangeParameterValuesNumbers() {" + lineSeparator + "    int[] res = new int[";
  protected final String arrayClose = "];";
  protected final String resArrayIndex = lineSeparator + "    res[";
  /**
   * Boolean range parameters always get two values, 0 and 1.
   */
  protected final String resTwoAssign = "] = 2;";
  protected final String resArrayIndexB = lineSeparator + "    res[";
  /**
   * Count of values is (int)((To - From) / Step + 1). For example, From 0, To 10, Step 2 gives 6
   * values (0..10). With Step 3 it gives (int)(3.33 + 1) = 4 values (0, 3, 6, 9), because the cast
   * truncates.
   */
  protected final String resCountAssign = "] = (int) ((_";
  protected final String toMethodCall = "_To() - _";
  protected final String fromMethodCall = "_From()) / _";
  protected final String stepMethodCall = "_Step() + 1);";
  protected final String returnResBlock = lineSeparator + "    return res;" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationI = lineSeparator + "  @Override";
  protected final String indentTwoP = lineSeparator + "  ";
  protected final String rangeVariedParameterHeader = lineSeparator + "  public void setupRangeVariedParameter(";
  /**
   * paramIndex selects the parameter and valueIndex selects one of the values counted by
   * calculateRangeParameterValuesNumbers.
   */
  protected final String rangeVariedParameterBody = " root, int paramIndex, int valueIndex, boolean callOnChangeActions) {" + lineSeparator + "    switch (paramIndex) {";
  protected final String caseLabelOpen = lineSeparator + "      case ";
  protected final String caseLabelClose = " :";
  protected final String indentEightC = lineSeparator + "        ";
  protected final String spaceP2 = " ";
  protected final String xjalAssignB = "_xjal = ";
  /**
   * Boolean parameters map valueIndex 0 to false and any other index to true.
   */
  protected final String booleanValueComment = "valueIndex != 0; // boolean: 0=false, 1=true";
  protected final String underscoreB = "_";
  /**
   * The value is From + valueIndex * Step. For example, From 5, Step 2 and valueIndex 3 give 11.
   */
  protected final String valueIndexStepExpr = "_From() + valueIndex * _";
  protected final String stepCallClose = "_Step();";
  /**
   * Same setter-or-direct-assignment choice as in setupRootParameters, keyed on
   * callOnChangeActions.
   */
  protected final String rangeCallbackIfOpen = lineSeparator + "        if (callOnChangeActions) {" + lineSeparator + "          root.set_";
  protected final String setterArgOpenB = "( ";
  protected final String rangeCallbackElse = "_xjal );" + lineSeparator + "        } else {" + lineSeparator + "          root.";
  protected final String assignSpacedC = " = ";
  protected final String rangeCallbackBreak = "_xjal;" + lineSeparator + "        }" + lineSeparator + "        break;";
  /**
   * Any paramIndex without a case here is passed on to the superclass implementation unchanged.
   */
  protected final String rangeDefaultCase = lineSeparator + "      default:" + lineSeparator + "        super.setupRangeVariedParameter(root, paramIndex, valueIndex, callOnChangeActions);" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String overrideAnnotationJ = lineSeparator + "  @Override";
  protected final String indentTwoQ2 = lineSeparator + "  ";
  protected final String setupRootParametersHeaderB = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceQ = " ";
  protected final String setupRootParametersSignatureTailB = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssignB = " root = ";
  /**
   * Unlike the first setupRootParameters form, this one calls the superclass version before
   * assigning its own parameters.
   */
  protected final String superSetupRootParameters = "; // for compatibility" + lineSeparator + "    super.setupRootParameters( ";
  protected final String superArgsClose = ", index, callOnChangeActions );";
  protected final String indentFourJ = lineSeparator + "    ";
  protected final String spaceR = " ";
  protected final String semicolonF = ";";
  protected final String indentFourK = lineSeparator + "    ";
  protected final String assignSpacedD = " = ";
  protected final String defaultValueDot = "._";
  protected final String defaultValueCallB = "_DefaultValue_xjal();";
  protected final String indentFourL = lineSeparator + "    ";
  protected final String assignSpacedE = " = ";
  protected final String semicolonG = ";";
  protected final String callOnChangeIfOpenB = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixE = lineSeparator + "      ";
  protected final String setterPrefixB = ".set_";
  protected final String setterArgOpenC = "( ";
  protected final String elseBranchOpenB = " );" + lineSeparator + "    } else {";
  protected final String indentSixF = lineSeparator + "      ";
  protected final String dotC2 = ".";
  protected final String assignSpacedF = " = ";
  protected final String elseBranchCloseB = ";" + lineSeparator + "    }";
  protected final String closeBraceBlockI = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String closeBraceFinal = lineSeparator + "}";
  protected final String newlineAliasL = lineSeparator;

  private static int[] cachedRangeValueIndexes;
  private static int[] cachedReplicationCounts;
    // Lazily built tables mapping enum ordinals to switch case numbers
  private static int[] cachedParamIndexes;
  private static int[] cachedValueCounts;
  private static int[] cachedRangeSteps;
  private static int[] cachedRangeStarts;
  private static int[] cachedRangeEnds;
  protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
  /**
   * Every separator-based field below reads lineSeparator during initialization. lineSeparator
   * must stay declared first, because Java rejects a simple-name forward reference in a field
   * initializer.
   */
  protected final String lineBreak = lineSeparator;
  protected final String assignment = " = ";
  protected final String messageFieldSuffix = "_msg_xjal;";
  protected final String statementEnd = ";" + lineSeparator;
  protected final String afterPackageLineBreak = lineSeparator;
  protected final String afterImportsLineBreak = lineSeparator;
  protected final String beforeImportTextLineBreak = lineSeparator;
  protected final String importTextStart = lineSeparator;
  protected final String importTextEnd = lineSeparator;
  protected final String beforeClassHeaderLineBreak = lineSeparator;
  protected final String databaseCommentStart = lineSeparator + "  // ";
  protected final String databaseFieldStart = lineSeparator + "  public Database ";
  protected final String databaseBlockEnd = lineSeparator;
  protected final String queryDatabaseCodeStart = lineSeparator;
  protected final String unsupportedOperationThrowA = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String collectionItemDeclStart = lineSeparator + "      ";
  protected final String collectionItemAddStart = lineSeparator + "      ";
  protected final String collectionItemAddEnd = ".add( item );" + lineSeparator + "      return item;";
  protected final String collectionMappingUnsupportedThrow = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String registerNewRowElementStart = lineSeparator + "    }" + lineSeparator + lineSeparator
          + "    @Override" + lineSeparator
          + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
  protected final String registerObjectDeclStart = lineSeparator + "      ";
  protected final String registerObjectCastEnd = ") element;" + lineSeparator + "      doBeforeCreate_";
  protected final String registerObjectCreateEnd = ".size() - 1, null );" + lineSeparator + "      object.create();"
          + lineSeparator + "      if (startAgents) {" + lineSeparator + "        object.start();" + lineSeparator
          + "      }";
  protected final String registerMappingUnsupportedThrow = lineSeparator
          + "      throw new UnsupportedOperationException(\"";
  protected final String registerNewRowElementEnd = lineSeparator + "    }";
  protected final String queryAnonymousClassEnd = lineSeparator + "  };";
  protected final String queriesBlockEnd = lineSeparator;
  protected final String keyValueTablesCommentStart = lineSeparator + "  // ";
  protected final String keyValueTableFieldStart = lineSeparator + "  public KeyValueTable<";
  protected final String keyValueTableDatabaseCodeStart = lineSeparator;
  protected final String keyValueTableDatabaseCodeEnd = lineSeparator + ", ";
  protected final String keyValueTablesBlockEnd = lineSeparator;
  protected final String insertsCommentStart = lineSeparator + "  // ";
  protected final String insertDatabaseCodeStart = lineSeparator;
  protected final String insertDatabaseCodeEnd = lineSeparator + ", ";
  protected final String insertColumnStart = lineSeparator + "    \"";
  protected final String insertColumnsEnd = lineSeparator + "  }, new String[] {";
  protected final String insertValueStart = lineSeparator + "    \"";
  protected final String insertEvaluateValuesCallEnd = "_evaluateValues(values);" + lineSeparator + "    }";
  protected final String insertAnonymousClassEnd = lineSeparator + "  };";

  // Fragments of the parameter-variation experiment's source, in the order generateExperimentSource
  // writes them (texts as the fragments declared above at the same places of their order).
  protected final String insertValuesEnd = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
  protected final String insertEvaluateMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String insertEvaluateMethodStart = lineSeparator + "  private void _";
  protected final String insertValueAssignmentStart = lineSeparator + "    values[ ";
  protected final String insertValueAssignmentEnd = lineSeparator + ";";
  protected final String insertEvaluateMethodEnd = lineSeparator + "  }";
  protected final String insertsBlockEnd = lineSeparator;
  protected final String updatesCommentStart = lineSeparator + "  // ";
  protected final String updateFieldStart = lineSeparator + "  public Update ";
  protected final String updateDatabaseCodeStart = lineSeparator;
  protected final String updateDatabaseCodeEnd = lineSeparator + ", ";
  protected final String updateColumnsRowStart = lineSeparator + "    { ";
  protected final String updateColumnsEnd = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
  protected final String updateEvaluateValuesCallEnd = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
  protected final String updateAnonymousClassEnd = lineSeparator + "  };";
  protected final String updateEvaluateMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String updateEvaluateMethodStart = lineSeparator + "  private void _";
  protected final String updateKeyValueAssignmentStart = lineSeparator + "    keyValues[ ";
  protected final String updateKeyValueAssignmentEnd = lineSeparator + ";";
  protected final String updateValueAssignmentStart = lineSeparator + "    updateValues[ ";
  protected final String updateValueAssignmentEnd = lineSeparator + ";";
  protected final String updateEvaluateMethodEnd = lineSeparator + "  }";
  protected final String updatesBlockEnd = lineSeparator;
  protected final String textFilesCommentStart = lineSeparator + "  // ";
  protected final String textFileFieldStart = lineSeparator + "  public TextFile ";
  protected final String textFilesBlockEnd = lineSeparator;
  protected final String excelFilesCommentStart = lineSeparator + "  // ";
  protected final String excelFileFieldStart = lineSeparator + "  public ExcelFile ";
  protected final String excelFilesBlockEnd = lineSeparator;
  protected final String updateMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String updateMethodStart = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  protected final String updateMethodEnd = ".class );" + lineSeparator + "  ";
  protected final String variablesMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String variablesMethodStart = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  protected final String plainVariablesCommentStart = lineSeparator + "  // ";
  protected final String plainVariableStart = lineSeparator + "  ";
  protected final String plainVariableTypeStart = lineSeparator;
  protected final String plainVariableTypeEnd = lineSeparator;
  protected final String plainVariableInitialValueStart = lineSeparator;
  protected final String plainVariablesBlockEnd = lineSeparator;
  protected final String collectionVariablesCommentStart = lineSeparator + "  // ";
  protected final String collectionVariableStart = lineSeparator + "  ";
  protected final String collectionClassStart = lineSeparator;
  protected final String collectionElementClassStart = lineSeparator;
  protected final String collectionValueElementClassStart = lineSeparator;
  protected final String collectionVariablesBlockEnd = lineSeparator;
  protected final String functionsCommentStart = lineSeparator + "  // ";
  protected final String functionStart = lineSeparator;
  protected final String functionModifiersStart = lineSeparator + "  ";
  protected final String functionReturnTypeStart = lineSeparator;
  protected final String functionReturnTypeEnd = lineSeparator;
  protected final String functionBodyLineBreak = lineSeparator;
  protected final String functionBodyStart = lineSeparator;
  protected final String functionEnd = lineSeparator + "  }";
  protected final String tableFunctionsCommentStart = lineSeparator + "  // ";
  protected final String tableFunctionStart = lineSeparator;
  protected final String tableFunctionArgumentsAnnotationPrefix = lineSeparator + "  ";
  protected final String tableFunctionArgumentsFieldStart = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionArgumentsMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String tableFunctionArgumentsMethodStart = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String tableFunctionArgumentsMethodEnd = " };" + lineSeparator + "  }";
  protected final String tableFunctionValuesAnnotationPrefix = lineSeparator + "  ";
  protected final String tableFunctionValuesFieldStart = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionValuesMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String tableFunctionValuesMethodStart = lineSeparator + "  private final static double[] _";
  protected final String tableFunctionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String tableFunctionValuesMethodEnd = " };" + lineSeparator + "  }";
  protected final String tableFunctionCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String tableFunctionFieldStart = lineSeparator + "   */" + lineSeparator + "  ";
  protected final String tableFunctionArgumentsLineBreak = lineSeparator + "       ";
  protected final String tableFunctionCustomValueLineBreak = lineSeparator + "       ";
  protected final String tableFunctionAccessorStart = lineSeparator + "  ";
  protected final String tableFunctionAccessorModifiers = lineSeparator + "  ";
  protected final String distributionsCommentStart = lineSeparator + "  // ";
  protected final String distributionArgumentsAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionArgumentsFieldStart = lineSeparator + "  private final static double[] _";
  protected final String distributionArgumentsMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionArgumentsMethodStart = lineSeparator + "  private final static double[] _";
  protected final String distributionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String distributionArgumentsMethodEnd = " };" + lineSeparator + "  }";
  protected final String distributionValuesAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionValuesFieldStart = lineSeparator + "  private final static double[] _";
  protected final String distributionValuesMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionValuesMethodStart = lineSeparator + "  private final static double[] _";
  protected final String distributionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String distributionValuesMethodEnd = " };" + lineSeparator + "  }";
  protected final String distributionSampleAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionSampleFieldStart = lineSeparator + "  private final static ";
  protected final String distributionSampleMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String distributionSampleMethodStart = lineSeparator + "  private final static ";
  protected final String distributionSampleArrayStart = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String distributionSampleMethodEnd = " };" + lineSeparator + "  }";
  protected final String distributionWithoutOptionsStart = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String distributionWithoutOptionsEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
  protected final String optionsArgumentsAnnotationPrefix = lineSeparator + "  ";
  protected final String optionsArgumentsFieldStart = lineSeparator + "  private final static ";
  protected final String optionsArgumentsMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String optionsArgumentsMethodStart = lineSeparator + "  private final static ";
  protected final String optionsArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String optionsArgumentsMethodEnd = " };" + lineSeparator + "  }";
  protected final String optionsValuesAnnotationPrefix = lineSeparator + "  ";
  protected final String optionsValuesFieldStart = lineSeparator + "  private final static double[] _";
  protected final String optionsValuesMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String optionsValuesMethodStart = lineSeparator + "  private final static double[] _";
  protected final String optionsValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String optionsValuesMethodEnd = " };" + lineSeparator + "  }";
  protected final String distributionCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String distributionCommentEnd = lineSeparator + "   */";
  protected final String distributionFieldStart = lineSeparator + "  public ";
  protected final String distributionDatabaseFieldStart = lineSeparator + "  public ";
  protected final String distributionAccessorStart = lineSeparator;
  protected final String distributionAccessorModifiers = lineSeparator + "  public ";
  protected final String distributionRngAccessorStart = lineSeparator + "  public static ";
  protected final String distributionEnd = lineSeparator;
  protected final String scheduleFieldStart = lineSeparator + "  public ";
  protected final String scheduleConstructorArgsStart = "(" + lineSeparator + "    this, ";
  protected final String scheduleAccessorStart = lineSeparator + "  public ";
  protected final String scheduleAccessorBody = "() {" + lineSeparator + "    return ";
  protected final String scheduleAccessorEnd = ".getValue();" + lineSeparator + "  }";
  protected final String scheduleUnitsAccessorStart = lineSeparator + "  public Double ";
  protected final String scheduleUnitsAccessorBody = " _units ) {" + lineSeparator + "    return ";
  protected final String scheduleUnitsAccessorEnd = ".getValue( _units );" + lineSeparator + "  }";
  protected final String scheduleStartsAnnotationPrefix = lineSeparator + "  ";
  protected final String scheduleStartsMethodStart = lineSeparator + "  private static long[] _";
  protected final String scheduleStartsArrayStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String scheduleStartsMethodEnd = "};" + lineSeparator + "  }";
  protected final String scheduleEndsAnnotationPrefix = lineSeparator + "  ";
  protected final String scheduleEndsMethodStart = lineSeparator + "  private static long[] _";
  protected final String scheduleEndsArrayStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String scheduleEndsMethodEnd = "};" + lineSeparator + "  }";
  protected final String scheduleValuesAnnotationPrefix = lineSeparator + "  ";
  protected final String scheduleValuesMethodStart = lineSeparator + "  private static Object[] _";
  protected final String scheduleValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String scheduleValuesMethodEnd = "};" + lineSeparator + "  }";
  protected final String scheduleAnnuallyAnnotationPrefix = lineSeparator + "  ";
  protected final String scheduleAnnuallyMethodStart = lineSeparator + "  private static boolean[] _";
  protected final String scheduleAnnuallyArrayStart = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String scheduleAnnuallyMethodEnd = "};" + lineSeparator + "  }";
  protected final String scheduleEnd = lineSeparator;
  protected final String analysisDataCommentStart = lineSeparator + "  // ";
  protected final String dataSetArrayCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String dataSetLimitCommentStart = lineSeparator + "   * ";
  protected final String dataSetArrayCommentEnd = lineSeparator + "   */";
  protected final String dataSetArrayAnnotationPrefix = lineSeparator + "  ";
  protected final String dataSetArrayFieldStart = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetArrayFieldMiddle = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetArrayLoopStart = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  protected final String dataSetArrayLoopCondition = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
  protected final String dataSetArrayUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  protected final String dataSetArrayUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
  protected final String dataSetArrayEnd = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  protected final String dataSetCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String dataSetCommentEnd = lineSeparator + "   */";
  protected final String dataSetAnnotationPrefix = lineSeparator + "  ";
  protected final String dataSetFieldStart = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetEnd = lineSeparator + "  } );";
  protected final String chartDataSetAnnotationPrefix = lineSeparator + "  ";
  protected final String chartDataSetFieldStart = lineSeparator + "  public DataSet ";
  protected final String chartDataSetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
  protected final String chartDataSetAddStart = lineSeparator + "      _d.add( ";
  protected final String chartDataSetAddEnd = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String chartDataSetUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String chartDataSetEnd = lineSeparator + "  } );";
  protected final String chartXValueCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String chartXValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String chartXValueAnnotationPrefix = lineSeparator + "  ";
  protected final String chartXValueMethodStart = lineSeparator + "  private double _";
  protected final String chartXValueMethodBody = "_XValue() {" + lineSeparator + "    return ";
  protected final String chartXValueExpressionStart = lineSeparator;
  protected final String chartXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String chartYValueCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String chartYValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String chartYValueAnnotationPrefix = lineSeparator + "  ";
  protected final String chartYValueMethodStart = lineSeparator + "  private double _";
  protected final String chartYValueMethodBody = "_YValue() {" + lineSeparator + "    return ";
  protected final String chartYValueExpressionStart = lineSeparator;
  protected final String chartYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String dataElementDataSetStart = lineSeparator + "  public DataSet ";
  protected final String statisticsDiscreteStart = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsContinuousStart = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsUpdaterStart = " new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String statisticsUpdaterCondition = " _d ) {" + lineSeparator + "      if ( ";
  protected final String statisticsAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String statisticsAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String statisticsUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String statisticsEnd = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String statisticsValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String statisticsValueAnnotationPrefix = lineSeparator + "  ";
  protected final String statisticsValueMethodStart = lineSeparator + "  private double _";
  protected final String statisticsValueMethodBody = "_Value() {" + lineSeparator + "    return ";
  protected final String statisticsValueCodeStart = lineSeparator;
  protected final String statisticsValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String histogram2DEnvelopesAnnotationPrefix = lineSeparator + "  ";
  protected final String histogram2DEnvelopesFieldStart = lineSeparator + "  protected static double[] _";
  protected final String histogram2DFieldStart = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DHorizontalFromStart = lineSeparator;
  protected final String histogram2DHorizontalFromEnd = lineSeparator + ", ";
  protected final String histogram2DHorizontalToStart = lineSeparator;
  protected final String histogram2DHorizontalToEnd = lineSeparator + ", ";
  protected final String histogram2DVerticalFromStart = lineSeparator;
  protected final String histogram2DVerticalFromEnd = lineSeparator + ", ";
  protected final String histogram2DVerticalToStart = lineSeparator;
  protected final String histogram2DVerticalToEnd = lineSeparator + ", ";
  protected final String histogramSmartStart = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramIntervalSizeStart = lineSeparator;
  protected final String histogramIntervalSizeEnd = lineSeparator + ", ";
  protected final String histogramSimpleStart = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramRangeMinStart = lineSeparator;
  protected final String histogramRangeMinEnd = lineSeparator + ", ";
  protected final String histogramRangeMaxStart = lineSeparator;
  protected final String histogramRangeMaxEnd = lineSeparator + ", ";
  protected final String histogramUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  protected final String histogramAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String histogramAddEnd = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String histogramUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String histogramEnd = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String histogramValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String histogramValueAnnotationPrefix = lineSeparator + "  ";
  protected final String histogramValueMethodStart = lineSeparator + "  private double _";
  protected final String histogramValueMethodBody = "_Value() {" + lineSeparator + "    return ";
  protected final String histogramValueCodeStart = lineSeparator;
  protected final String histogramValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String axisUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String axisUpdaterCondition = " _d ) {" + lineSeparator + "      if ( ";
  protected final String axisAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String axisAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String axisUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String axisFreezeStart = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String axisFreezeEnd = ";" + lineSeparator + "    }";
  protected final String axisEnd = lineSeparator + "  } );";
  protected final String axisXValueCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String axisXValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String axisXValueAnnotationPrefix = lineSeparator + "  ";
  protected final String axisXValueMethodStart = lineSeparator + "  private double _";
  protected final String axisXValueMethodBody = "_XValue() {" + lineSeparator + "    return ";
  protected final String axisXValueCodeStart = lineSeparator;
  protected final String axisXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String axisYValueCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String axisYValueCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String axisYValueAnnotationPrefix = lineSeparator + "  ";
  protected final String axisYValueMethodStart = lineSeparator + "  private double _";
  protected final String axisYValueMethodBody = "_YValue() {" + lineSeparator + "    return ";
  protected final String axisYValueCodeStart = lineSeparator;
  protected final String axisYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String dataElementEnd = lineSeparator + "  ";
  protected final String viewAreasCommentStart = lineSeparator + "  // ";
  protected final String viewAreaFieldStart = lineSeparator + "  public ViewArea ";
  protected final String originViewAreaStart = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String windowViewAreaAnnotationPrefix = lineSeparator + "  ";
  protected final String windowViewAreaFieldStart = lineSeparator + "  public ViewArea _";
  protected final String viewAreasRegistrationStart = lineSeparator + "  @Override";
  protected final String viewAreasMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String viewAreasMethodStart = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String viewAreaRegistrationStart = lineSeparator + "      _output.put( \"";
  protected final String windowViewAreaRegistrationStart = lineSeparator + "      _output.put( \"";
  protected final String viewAreasMethodReturnStart = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String viewAreasMethodEnd = " + super.getViewAreas( _output );" + lineSeparator + "  }";
  protected final String fontAnnotationPrefix = lineSeparator + "  ";
  protected final String fontFieldStart = lineSeparator + "  protected static final Font _";
  protected final String colorAnnotationPrefix = lineSeparator + "  ";
  protected final String colorFieldStart = lineSeparator + "  protected static final Color ";
  protected final String fillColorFieldStart = lineSeparator + "  protected static final Color ";
  protected final String lineColorFieldStart = lineSeparator + "  protected static final Color ";
  protected final String textColorFieldStart = lineSeparator + "  protected static final Color ";
  protected final String customColorsFieldStart = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  protected final String customColorStart = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String customColorsFieldEnd = lineSeparator + "  };";
  protected final String dynamicParamsCommentStart = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String dynamicParamsCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String dynamicParamsAnnotationPrefix = lineSeparator + "  ";
  protected final String dynamicParamsMethodStart = lineSeparator + "  private void _";
  protected final String dynamicParamsMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String colorRightHandSideAnnotationPrefix = lineSeparator + "  ";
  protected final String colorRightHandSideMethodStart = lineSeparator + "  private double _";
  protected final String colorRightHandSideSwitchStart = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String colorCaseStart = lineSeparator + "    case ";
  protected final String colorCaseReturn = ": return" + lineSeparator + "      ";
  protected final String colorExpressionStart = lineSeparator;
  protected final String colorCaseEnd = lineSeparator + ";";
  protected final String colorRightHandSideCountStart = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String colorRightHandSideMethodEnd = ");" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String shapeFieldStart = lineSeparator + "  protected ";
  protected final String replicatedShapeStart = lineSeparator + "  ";
  protected final String visibleCodeCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String visibleCodeCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String visibleCodeAnnotationPrefix = lineSeparator + "  ";
  protected final String visibleCodeMethodStart = lineSeparator + "  private boolean _";
  protected final String visibleCodeMethodBody = "_Visible() {" + lineSeparator + "    return ";
  protected final String visibleCodeStart = lineSeparator;
  protected final String visibleCodeMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String createShapeCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String createShapeCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String createShapeAnnotationPrefix = lineSeparator + "  ";
  protected final String createShapeMethodStart = lineSeparator + "  protected ";
  protected final String controlDefaultValueStart = lineSeparator + "    ";
  protected final String createShapeMethodEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";
  protected final String replicationCodeCommentStart = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String replicationCodeCommentEnd = "</i>" + lineSeparator + "   */";
  protected final String replicationCodeAnnotationPrefix = lineSeparator + "  ";
  protected final String replicationCodeMethodStart = lineSeparator + "  private int _";
  protected final String replicationCodeMethodBody = "_Replication() {" + lineSeparator + "    return ";
  protected final String replicationCodeStart = lineSeparator;
  protected final String replicationCodeMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String replicatedShapeFieldStart = lineSeparator + lineSeparator + "  protected ";
  protected final String groupItemFieldStart = lineSeparator + "  protected ";
  protected final String groupArrayFieldStart = lineSeparator + lineSeparator + "  private ";
  protected final String groupArrayFieldMiddle = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String groupArrayAccessorBody = "() {" + lineSeparator + "    return _";
  protected final String groupArrayAccessorEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
  protected final String multiRegionFieldStart = lineSeparator + "  protected GISMultiRegion ";
  protected final String multiRegionMethodStart = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String multiRegionConstructorStart = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String multiRegionMethodEnd = " );" + lineSeparator + "  }";
  protected final String placeholderAnnotationPrefix = lineSeparator + "  ";
  protected final String placeholderMethodStart = lineSeparator + "  private void _createPersistentElements";
  protected final String pathSpeedLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
  protected final String pathSpeedLimitValueStart = lineSeparator + "\t\t";
  protected final String pathSpeedLimitValueEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String pathSpeedLimitEnd = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
  protected final String pathTransportersLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
  protected final String pathTransportersLimitValueStart = lineSeparator + "\t\t";
  protected final String pathTransportersLimitValueEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String pathTransportersLimitEnd = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
  protected final String pathBidirectionalStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
  protected final String pathBidirectionalValueStart = lineSeparator + "\t\t";
  protected final String pathBidirectionalValueEnd = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String pathBidirectionalEnd = ".setBidirectional(_value);" + lineSeparator + "\t}";
  protected final String placeholderSplitStart = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String placeholderSplitAnnotationPrefix = lineSeparator + "  ";
  protected final String placeholderSplitMethodStart = lineSeparator + "  private void _createPersistentElements";
  protected final String shapeCreationBlockStart = lineSeparator + "    {";
  protected final String shapeCreationBlockEnd = lineSeparator + "    }";
  protected final String hiddenShapeStart = lineSeparator + "    ";
  protected final String agentPopulationGroupStart = lineSeparator + "    ";
  protected final String agentPopulationVisibleStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String agentPopulationVisibleEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";
  protected final String replicatedShapeCreationStart = lineSeparator + "    ";
  protected final String replicatedShapeTypeEnd = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String replicatedShapeGetStart = "> getShapeClass() {" + lineSeparator + "        return ";
  protected final String replicatedShapeSizeStart = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
  protected final String replicatedShapeSizeEnd = "_Replication();" + lineSeparator + "      }";
  protected final String createShapeOverrideStart = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String createShapeOverrideBodyStart = lineSeparator + "        ";
  protected final String createShapeOverrideHidden = lineSeparator + "        _e.setVisible( false );";
  protected final String createShapeOverrideReturn = lineSeparator + "        return _e;" + lineSeparator + "      }";
  protected final String updateDynamicParamsStart = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
  protected final String updateDynamicParamsMiddle = " shape, int index ) {" + lineSeparator + "        _";
  protected final String updateDynamicParamsEnd = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
  protected final String replicatedShapeCreationEnd = lineSeparator + "    };";
  protected final String embeddedObjectBindingStart = lineSeparator + "    ";
  protected final String placeholderMethodEnd = lineSeparator + "  }" + lineSeparator;
  protected final String placeholdersEnd = lineSeparator;
  protected final String classInitCommentStart = lineSeparator + "  // ";
  protected final String classInitMethodStart = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
  protected final String searchBoundsInClassInit = lineSeparator + "    ";
  protected final String gisNetworkInClassInit = lineSeparator + "\t";
  protected final String roadNetworkInClassInit = lineSeparator + "\t";
  protected final String layerElementInClassInit = lineSeparator + "    ";
  protected final String groupArrayInClassInit = lineSeparator + "\t_";
  protected final String placeholderCallInClassInit = lineSeparator + "    _createPersistentElements";
  protected final String itemInitInClassInit = lineSeparator + "\t_initialize_";
  protected final String levelInitInClassInit = lineSeparator + "    ";
  protected final String gisNetworkInitInClassInit = lineSeparator + "    ";
  protected final String multiRegionInitInClassInit = lineSeparator + "    ";
  protected final String presentationSetupInClassInit = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String superPresentationSetupInClassInit = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String defaultLightStartInClassInit = lineSeparator + "      // default light";
  protected final String defaultLightFactoryInClassInit = lineSeparator + "      ";
  protected final String sceneBackgroundInClassInit = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String sceneGridInClassInit = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String cameraSetupInClassInit = lineSeparator + "    ";
  protected final String classInitMethodEnd = lineSeparator + "  }";
  protected final String camerasRegistrationStart = lineSeparator + lineSeparator + "  @Override";
  protected final String camerasMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String camerasMethodStart = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String cameraRegistrationStart = lineSeparator + "      _output.put( \"";
  protected final String camerasMethodReturnStart = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String camerasMethodEnd = " + super.getCameras3D( _output );" + lineSeparator + "  }";
  protected final String rootClassBodyEnd = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
  protected final String startUpCommentStart = lineSeparator + lineSeparator + "  @Override";
  protected final String startUpAnnotationPrefix = lineSeparator + "  ";
  protected final String startUpMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String staticPropertiesAnnotationPrefix = lineSeparator + "  ";
  protected final String staticPropertiesMethodStart = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
  protected final String databaseElementsLoadStart = lineSeparator + lineSeparator + "  {";
  protected final String tableFunctionLoadStart = lineSeparator + "\tif (";
  protected final String tableFunctionLoadCondition = " == null) {" + lineSeparator + "\t\t";
  protected final String tableFunctionLoadBuildStart = ").buildTableFunction( " + lineSeparator + "    \t\t";
  protected final String tableFunctionLoadCustomValueStart = "," + lineSeparator + "    \t\t";
  protected final String tableFunctionLoadEnd = " );" + lineSeparator + "    }";
  protected final String scheduleLoadStart = lineSeparator + "\tif (";
  protected final String scheduleLoadQueryStart = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String scheduleLoadQueryEnd = ").fillSchedule(" + lineSeparator + "\t\t  ";
  protected final String scheduleLoadValueTypeStart = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadSundayStart = ".class," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadDaysStart = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadRepeatTimeStart = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadIntervalsStart = "L," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadTimeUnitsStart = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadMillisecondsStart = "," + lineSeparator + "\t\t  ";
  protected final String scheduleLoadEnd = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
  protected final String distributionLoadStart = lineSeparator + "\tif (";
  protected final String optionsDistributionLoadStart = lineSeparator + "\t\t";
  protected final String numericDistributionLoadStart = lineSeparator + "\t\t";
  protected final String numericDistributionBuildStart = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
  protected final String numericDistributionBuildEnd = lineSeparator + "\t\t);";
  protected final String distributionLoadEnd = lineSeparator + "    }";
  protected final String databaseElementsLoadEnd = lineSeparator + "  }";
  protected final String frameWidthStart = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
  protected final String frameHeightStart = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
  protected final String frameEnd = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String destroyAnnotationPrefix = lineSeparator + "  ";
  protected final String destroyMethodStart = lineSeparator + "  public void onDestroy_xjal() {";
  protected final String destroyCommentStart = lineSeparator + "    // ";
  protected final String databaseDestroyStart = lineSeparator + "    ";
  protected final String textFileCloseStart = lineSeparator + "    ";
  protected final String excelFileWriteStart = lineSeparator + "    ";
  protected final String shapeDestroyStart = lineSeparator + "    ";
  protected final String dataDestroyCommentStart = lineSeparator + "  // ";
  protected final String dataSetArrayDestroyStart = lineSeparator + "    for ( DataSet _d : _ds_";
  protected final String dataSetArrayDestroyEnd = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
  protected final String dataSetDestroyStart = lineSeparator + "    _ds_";
  protected final String chartDataSetDestroyStart = lineSeparator + "    ";
  protected final String dataElementDestroyStart = lineSeparator + "    ";
  protected final String chartLogStart = lineSeparator + "    logToDB( ";
  protected final String dataLogStart = lineSeparator + "    logToDB( ";
  protected final String destroyMethodEnd = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
  protected final String additionalCodeCommentStart = lineSeparator + "  // ";
  protected final String additionalCodeStart = lineSeparator;
  protected final String additionalCodeCommentEnd = lineSeparator + "  // ";
  protected final String additionalCodeEnd = lineSeparator;
  protected final String mainMethodCommentStart = lineSeparator + "  ";
  protected final String mainMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String mainExperimentDeclStart = lineSeparator + "    ";
  protected final String mainExperimentDeclEnd = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
  protected final String mainMethodEnd = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
  protected final String snapshotResetCommentStart = lineSeparator;
  protected final String snapshotResetAnnotationPrefix = lineSeparator + "  ";
  protected final String snapshotResetMethodStart = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
  protected final String collectionResetStart = lineSeparator + "    ";
  protected final String snapshotResetMethodEnd = lineSeparator + "  }";
  protected final String setupEngineCommentStart = lineSeparator;
  protected final String setupEngineCommentEnd = lineSeparator + "  @Override";
  protected final String setupEngineAnnotationPrefix = lineSeparator + "  ";
  protected final String setupEngineMethodStart = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String randomSeedStatement = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
  protected final String fixedSeedStart = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String customGeneratorStart = lineSeparator + "\tjava.util.Random _g = ";
  protected final String customGeneratorCodeStart = lineSeparator;
  protected final String customGeneratorEnd = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
  protected final String parallelEvaluationsStart = lineSeparator + "  }" + lineSeparator;
  protected final String sequentialEvaluationsStart = lineSeparator + "  public ";
  protected final String sequentialEvaluationsEnd = "() {" + lineSeparator + "    super( false );" + lineSeparator + "  }" + lineSeparator;
  protected final String parametersCommentStart = lineSeparator + "  // ";
  protected final String parameterFieldStart = lineSeparator + "  public ";
  protected final String parametersBlockEnd = lineSeparator;
  protected final String setupEngineMethodEnd = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String solverCommentStart = lineSeparator + "   */" + lineSeparator + "  @Override";
  protected final String solverAnnotationPrefix = lineSeparator + "  ";
  protected final String solverMethodStart = lineSeparator + "  public void setupEngine(Engine engine) {";
  protected final String absoluteAccuracyStart = lineSeparator + "    engine.setATOL( ";
  protected final String relativeAccuracyStart = " );" + lineSeparator + "    engine.setRTOL( ";
  protected final String timeAccuracyStart = " );" + lineSeparator + "    engine.setTTOL( ";
  protected final String fixedTimeStepStart = " );" + lineSeparator + "    engine.setHTOL( ";
  protected final String diffEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverODE( ";
  protected final String algebraicEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverNAE( ";
  protected final String mixedEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverDAE( ";
  protected final String flagsValueStart = lineSeparator + "    engine.setVMethods( ";
  protected final String simultaneousEventsStart = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
  protected final String initialTimeStart = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
  protected final String timeUnitStart = " );" + lineSeparator + "    engine.setTimeUnit( ";
  protected final String initialDateStart = " );" + lineSeparator + "    engine.setStartDate( ";
  protected final String stopDateStart = lineSeparator + "    engine.setStopDate( ";
  protected final String stopTimeStart = lineSeparator + "    engine.setStopTime( ";
  protected final String solverMethodEnd = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String setupCommentStart = lineSeparator + "   */" + lineSeparator + "  @Override";
  protected final String setupAnnotationPrefix = lineSeparator + "  ";
  protected final String setupMethodStart = lineSeparator + "  public void setup( IExperimentHost _e ) {";
  protected final String titleStart = lineSeparator + "    setName( \"";
  protected final String titleEnd = "\" );" + lineSeparator;
  protected final String setupPlaceholdersCommentStart = lineSeparator + "    // ";
  protected final String searchBoundsInSetup = lineSeparator + "    ";
  protected final String gisNetworkInSetup = lineSeparator + "\t";
  protected final String roadNetworkInSetup = lineSeparator + "\t";
  protected final String layerElementInSetup = lineSeparator + "    ";
  protected final String groupArrayInSetup = lineSeparator + "\t_";
  protected final String placeholderCallInSetup = lineSeparator + "    _createPersistentElements";
  protected final String itemInitInSetup = lineSeparator + "\t_initialize_";
  protected final String levelInitInSetup = lineSeparator + "    ";
  protected final String gisNetworkInitInSetup = lineSeparator + "    ";
  protected final String multiRegionInitInSetup = lineSeparator + "    ";
  protected final String presentationSetupInSetup = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String superPresentationSetupInSetup = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String defaultLightStartInSetup = lineSeparator + "      // default light";
  protected final String defaultLightFactoryInSetup = lineSeparator + "      ";
  protected final String sceneBackgroundInSetup = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String sceneGridInSetup = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String cameraSetupInSetup = lineSeparator + "    ";
  protected final String startupConnectionsStart = lineSeparator;
  protected final String databaseConnectCommentStart = lineSeparator + "    // ";
  protected final String databaseConnectStart = lineSeparator + "    ";
  protected final String excelFileReadStart = lineSeparator + "    ";
  protected final String startupConnectionsEnd = lineSeparator;
  protected final String startupQueriesStart = lineSeparator;
  protected final String queryExecuteStart = lineSeparator + "    ";
  protected final String createPlaceholdersCommentStart = lineSeparator + "    // ";
  protected final String searchBoundsInCreate = lineSeparator + "    ";
  protected final String gisNetworkInCreate = lineSeparator + "\t";
  protected final String roadNetworkInCreate = lineSeparator + "\t";
  protected final String layerElementInCreate = lineSeparator + "    ";
  protected final String groupArrayInCreate = lineSeparator + "\t_";
  protected final String placeholderCallInCreate = lineSeparator + "    _createPersistentElements";
  protected final String itemInitInCreate = lineSeparator + "\t_initialize_";
  protected final String levelInitInCreate = lineSeparator + "    ";
  protected final String gisNetworkInitInCreate = lineSeparator + "    ";
  protected final String multiRegionInitInCreate = lineSeparator + "    ";
  protected final String presentationSetupInCreate = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String superPresentationSetupInCreate = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String defaultLightStartInCreate = lineSeparator + "      // default light";
  protected final String defaultLightFactoryInCreate = lineSeparator + "      ";
  protected final String sceneBackgroundInCreate = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String sceneGridInCreate = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String cameraSetupInCreate = lineSeparator + "    ";
  protected final String beforeStartPlaceholdersCommentStart = lineSeparator + "    // ";
  protected final String searchBoundsInBeforeStart = lineSeparator + "    ";
  protected final String gisNetworkInBeforeStart = lineSeparator + "\t";
  protected final String roadNetworkInBeforeStart = lineSeparator + "\t";
  protected final String layerElementInBeforeStart = lineSeparator + "    ";
  protected final String groupArrayInBeforeStart = lineSeparator + "\t_";
  protected final String placeholderCallInBeforeStart = lineSeparator + "    _createPersistentElements";
  protected final String itemInitInBeforeStart = lineSeparator + "\t_initialize_";
  protected final String levelInitInBeforeStart = lineSeparator + "    ";
  protected final String gisNetworkInitInBeforeStart = lineSeparator + "    ";
  protected final String multiRegionInitInBeforeStart = lineSeparator + "    ";
  protected final String presentationSetupInBeforeStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  protected final String superPresentationSetupInBeforeStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String defaultLightStartInBeforeStart = lineSeparator + "      // default light";
  protected final String defaultLightFactoryInBeforeStart = lineSeparator + "      ";
  protected final String sceneBackgroundInBeforeStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String sceneGridInBeforeStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String cameraSetupInBeforeStart = lineSeparator + "    ";
  protected final String iconSetupStart = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
  protected final String collectionInitializerStart = lineSeparator + "    addAll( ";
  protected final String collectionInitializerCodeStart = lineSeparator;
  protected final String collectionInitializerEnd = lineSeparator + "    );";
  protected final String zoomAndPanningStart = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
  protected final String developerPanelStart = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
  protected final String developerPanelOnStartStart = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
  protected final String controlDefaultValueInSetup = lineSeparator + "    ";
  protected final String snapshotLoadStart = lineSeparator + "    setLoadRootFromSnapshot( \"";
  protected final String initialSetupCommentStart = lineSeparator + "    ";
  protected final String initialSetupCodeStart = lineSeparator;
  protected final String setupMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String createRootAnnotationPrefix = lineSeparator + "  ";
  protected final String createRootMethodStart = lineSeparator + "  public ";
  protected final String createRootCommentStart = lineSeparator + "    // ";
  protected final String createRootInstanceStart = lineSeparator + "    return new ";
  protected final String rootMethodOverrideStart = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String rootMethodOverrideBodyStart = " ) {" + lineSeparator + "        ";
  protected final String rootMethodOverrideEnd = " );" + lineSeparator + "      }";
  protected final String createRootInstanceEnd = lineSeparator + "    }";
  protected final String noRootAgentThrowStart = lineSeparator + "\tthrow new RuntimeException(\"";
  protected final String createRootMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String beforeSimulationRunCommentStart = lineSeparator + "  @Override";
  protected final String beforeSimulationRunAnnotationPrefix = lineSeparator + "  ";
  protected final String beforeSimulationRunMethodStart = lineSeparator + "  public void onBeforeSimulationRun(";
  protected final String parameterCopyStart = lineSeparator + "    ";
  protected final String beforeSimulationRunCodeCommentStart = lineSeparator + "    ";
  protected final String beforeSimulationRunCodeStart = lineSeparator;
  protected final String beforeSimulationRunMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String afterSimulationRunCommentStart = lineSeparator + "  @Override";
  protected final String afterSimulationRunAnnotationPrefix = lineSeparator + "  ";
  protected final String afterSimulationRunMethodStart = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
  protected final String afterSimulationRunRootCastEnd = ") getEngine().getRoot();" + lineSeparator + "    // ";
  protected final String afterSimulationRunCodeCommentEnd = lineSeparator + "    ";
  protected final String afterSimulationRunCodeStart = lineSeparator;
  protected final String afterSimulationRunMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String afterIterationCommentStart = lineSeparator + "  @Override";
  protected final String afterIterationAnnotationPrefix = lineSeparator + "  ";
  protected final String afterIterationMethodStart = lineSeparator + "  public void onAfterIteration() {";
  protected final String afterIterationCodeCommentStart = lineSeparator + "    // ";
  protected final String afterIterationCodeCommentEnd = lineSeparator + "    ";
  protected final String afterIterationCodeStart = lineSeparator;
  protected final String replicatedChartUpdateStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
  protected final String replicatedChartUpdateBody = lineSeparator + "        ";
  protected final String replicatedChartUpdateEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
  protected final String chartUpdateStart = lineSeparator + "      ";
  protected final String dataUpdateStart = lineSeparator + "      ";
  protected final String afterIterationMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String afterExperimentCommentStart = lineSeparator + "  @Override";
  protected final String afterExperimentAnnotationPrefix = lineSeparator + "  ";
  protected final String afterExperimentMethodStart = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
  protected final String afterExperimentCodeCommentEnd = lineSeparator + "        ";
  protected final String afterExperimentCodeStart = lineSeparator;
  protected final String afterExperimentMethodEnd = lineSeparator + "  }" + lineSeparator;
  protected final String stopConditionsCommentStart = lineSeparator + "  @Override";
  protected final String stopConditionsAnnotationPrefix = lineSeparator + "  ";
  protected final String stopConditionsMethodStart = lineSeparator + "  public boolean evaluateStopConditions(";
  protected final String stopConditionsReturnStart = lineSeparator + "    return";
  protected final String stopConditionOperandStart = lineSeparator + "      ( ";
  protected final String stopConditionOperandCodeStart = lineSeparator;
  protected final String stopConditionOperandEnd = lineSeparator + "      )";
  protected final String stopConditionsChecksStart = lineSeparator + "    boolean _t = false;";
  protected final String stopConditionCheckStart = lineSeparator + "    _t = ";
  protected final String stopConditionCheckCodeStart = lineSeparator;
  protected final String stopConditionCheckEnd = lineSeparator + "    ;";
  protected final String stopConditionsChecksEnd = lineSeparator + "\treturn _t;";
  protected final String stopConditionsMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rootMethodsStart = lineSeparator + "  ";
  protected final String rootMethodAnnotationPrefix = lineSeparator + "  ";
  protected final String rootMethodStart = lineSeparator + "  public ";
  protected final String rootMethodEnd = lineSeparator + "  }";
  protected final String runCommentStart = lineSeparator + lineSeparator + "  @Override";
  protected final String runAnnotationPrefix = lineSeparator + "  ";
  protected final String runMethodStart = lineSeparator + "  public void reset() {";
  protected final String beforeEachRunCommentStart = lineSeparator + "    // ";
  protected final String beforeEachRunCommentEnd = lineSeparator + "    ";
  protected final String beforeEachRunCodeStart = lineSeparator;
  protected final String beforeEachRunEnd = lineSeparator;
  protected final String replicationsCommentStart = lineSeparator + "    // ";
  protected final String useReplicationsStart = lineSeparator + "    setUseReplications( ";
  protected final String fixedReplicationsStart = lineSeparator + "    setFixedReplicationsNumber( ";
  protected final String adaptiveReplicationsStart = lineSeparator + "    setVariableReplicationsNumber( ";
  protected final String runMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String confidenceCommentStart = lineSeparator + "  @Override";
  protected final String confidenceAnnotationPrefix = lineSeparator + "  ";
  protected final String confidenceMethodStart = lineSeparator + "  public double getValueForConfidenceComputation(";
  protected final String confidenceMethodBody = " root) {" + lineSeparator + "    return ";
  protected final String confidenceCodeStart = lineSeparator;
  protected final String confidenceMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String numberOfRunsStart = lineSeparator + "  @Override" + lineSeparator + "  public int getMaximumIterations() {" + lineSeparator + "    return ";
  protected final String numberOfRunsEnd = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String freeformSetupAnnotationPrefix = lineSeparator + "  ";
  protected final String freeformSetupMethodStart = lineSeparator + "  public void setupRootParameters( final ";
  protected final String freeformSetupRootStart = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String freeformValueDeclStart = lineSeparator + "    ";
  protected final String freeformDefaultValueStart = lineSeparator + "    ";
  protected final String freeformSetterCommentStart = lineSeparator + "    if (callOnChangeActions) {";
  protected final String freeformSetterStart = lineSeparator + "      ";
  protected final String freeformSetterEnd = " );" + lineSeparator + "    } else {";
  protected final String freeformAssignmentStart = lineSeparator + "      ";
  protected final String freeformAssignmentEnd = ";" + lineSeparator + "    }";
  protected final String freeformSetupMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rangeDimensionsStart = lineSeparator + "  @Override" + lineSeparator + "  public int getRangeParametersNumber() {" + lineSeparator + "    return ";
  protected final String rangeDimensionsEnd = ";" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rangeFromAnnotationPrefix = lineSeparator + "  ";
  protected final String rangeFromMethodStart = lineSeparator + "  private ";
  protected final String rangeFromMissingStart = lineSeparator + "    throw new RuntimeException( \"";
  protected final String rangeFromMethodEnd = lineSeparator + "  }";
  protected final String rangeToAnnotationPrefix = lineSeparator + "  ";
  protected final String rangeToMethodStart = lineSeparator + "  private ";
  protected final String rangeToMissingStart = lineSeparator + "    throw new RuntimeException( \"";
  protected final String rangeToMethodEnd = lineSeparator + "  }";
  protected final String rangeStepAnnotationPrefix = lineSeparator + "  ";
  protected final String rangeStepMethodStart = lineSeparator + "  private ";
  protected final String rangeStepMissingStart = lineSeparator + "    throw new RuntimeException( \"";
  protected final String rangeStepMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String rangeMethodsEnd = lineSeparator + "  @Override";
  protected final String rangeSizesAnnotationPrefix = lineSeparator + "  ";
  protected final String rangeSizesMethodStart = lineSeparator + "  public int[] calculateRangeParameterValuesNumbers() {" + lineSeparator + "    int[] res = new int[";
  protected final String booleanRangeSizeStart = lineSeparator + "    res[";
  protected final String numericRangeSizeStart = lineSeparator + "    res[";
  protected final String rangeSizesMethodEnd = lineSeparator + "    return res;" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String setIndexesCommentStart = lineSeparator + "  @Override";
  protected final String setIndexesAnnotationPrefix = lineSeparator + "  ";
  protected final String setIndexesMethodStart = lineSeparator + "  public void setupRangeVariedParameter(";
  protected final String setIndexesSwitchStart = " root, int paramIndex, int valueIndex, boolean callOnChangeActions) {" + lineSeparator + "    switch (paramIndex) {";
  protected final String setIndexesCaseStart = lineSeparator + "      case ";
  protected final String setIndexesValueDeclStart = lineSeparator + "        ";
  protected final String setIndexesSetterStart = lineSeparator + "        if (callOnChangeActions) {" + lineSeparator + "          root.set_";
  protected final String setIndexesSetterEnd = "_xjal );" + lineSeparator + "        } else {" + lineSeparator + "          root.";
  protected final String setIndexesCaseEnd = "_xjal;" + lineSeparator + "        }" + lineSeparator + "        break;";
  protected final String setIndexesMethodEnd = lineSeparator + "      default:" + lineSeparator + "        super.setupRangeVariedParameter(root, paramIndex, valueIndex, callOnChangeActions);" + lineSeparator + "        break;" + lineSeparator + "    }" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String fixedParametersCommentStart = lineSeparator + "  @Override";
  protected final String fixedParametersAnnotationPrefix = lineSeparator + "  ";
  protected final String fixedParametersMethodStart = lineSeparator + "  public void setupRootParameters( final ";
  protected final String fixedParametersRootStart = ", int index, boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String fixedParametersSuperCallStart = "; // for compatibility" + lineSeparator + "    super.setupRootParameters( ";
  protected final String fixedValueDeclStart = lineSeparator + "    ";
  protected final String fixedDefaultValueStart = lineSeparator + "    ";
  protected final String fixedTypeDefaultStart = lineSeparator + "    ";
  protected final String fixedSetterCommentStart = lineSeparator + "    if (callOnChangeActions) {";
  protected final String fixedSetterStart = lineSeparator + "      ";
  protected final String fixedSetterEnd = " );" + lineSeparator + "    } else {";
  protected final String fixedAssignmentStart = lineSeparator + "      ";
  protected final String fixedAssignmentEnd = ";" + lineSeparator + "    }";
  protected final String fixedParametersMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String experimentMethodsEnd = lineSeparator + "}";
  protected final String classEnd = lineSeparator;

  /**
   * Builds the complete Java source of a parameter-variation experiment class in one pass. Source
   * markers for user-written code are appended to outSourceMarks as the text grows. The fixed
   * section order produces the layout of the generated class, and generation throws
   * IllegalStateException for unsupported element types or flags outside 19 bits.
   */
  public String generateExperimentSource(ParamVariationExperiment experiment, List<ISourceMarker> outSourceMarks, long flags) {
    StringBuffer code = new StringBuffer();
    Model model = experiment.getModel();
    String fullClassName = ModelCodegenUtils.getExperimentPrefix((AbstractModelElement) experiment);

    class Checkpoint {
      int codeLen = 0;
      boolean doCommit = false;

      void markPosition() {
        codeLen = code.length();
        doCommit = false;
      }

      void keep() {
        doCommit = true;
      }

      // returns whether the code since the last mark was kept
      boolean rollbackUnlessKept() {
        boolean prevCommit = doCommit;
        if (!doCommit) {
          code.delete(codeLen, code.length());
        }
        markPosition();
        return prevCommit;
      }
    }

    new Checkpoint();
    CodePlaceWriter tracker = new CodePlaceWriter(this, code, outSourceMarks, flags, model);
    ShapeCodeGenerator shapeCodeGen = new ShapeCodeGenerator(code, tracker, flags, outSourceMarks);
    code.append("package ");
    code.append(model.getJavaPackageName());
    code.append(statementEnd);
    code.append(afterPackageLineBreak);
    code.append(ImportsGenerator.DEFAULT.generateImports(model, fullClassName));
    code.append(afterImportsLineBreak);
    // The list is used only to build marker names from a parameter's position. indexOf gives -1
    // for a parameter that is not in it.
    List parameters = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getParameters()
            : Collections.EMPTY_LIST;
    ParamVariationModelTimeProperties modelTime = experiment.getModelTimeProperties();
    ParamVariationPresentationProperties pres = experiment.getPresentationProperties();
    ParamVariationReplicationProperties repl = experiment.getReplicationProperties();
    List<ConditionBase> additionalStopConditionsToGenerate;
    // In generation mode 1, disabled stop conditions are dropped here. In any other mode, the
    // whole list, enabled or not, is generated. The stop-condition method further down branches on
    // the same mode.
    if (experiment.getGenerationMode() == 1) {
      additionalStopConditionsToGenerate = new ArrayList<>(modelTime.getAdditionalStopConditions().size());
      for (ConditionBase additionalStopCond : (List<ConditionBase>) modelTime.getAdditionalStopConditions()) {
        if (additionalStopCond.isEnabled()) {
          additionalStopConditionsToGenerate.add(additionalStopCond);
        }
      }
    } else {
      additionalStopConditionsToGenerate = modelTime.getAdditionalStopConditions();
    }
    // Without an agent class, the root type falls back to Agent, and createRoot generates a throw
    // instead of an instance.
    String rootTypeName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
    IGenericParamHolder paramHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
    code.append(beforeImportTextLineBreak);
    if (experiment.getImportText() != null) {
      tracker.beginPlace(experiment, "Import");
      code.append(importTextStart);
      code.append(experiment.getImportText());
      code.append(" ");
      tracker.endPlace();
      code.append(importTextEnd);
    }
    code.append(beforeClassHeaderLineBreak);
    // The header is written before the class declaration.
    appendDescriptionIndented(code, experiment, 0);
    code.append(classDeclarationStart);
    code.append(experiment.getName());
    code.append(" extends ExperimentParamVariation<");
    code.append(rootTypeName);
    code.append("> {");
    AbstractContainerElement container = experiment;
    ActiveObjectClass superClass = container instanceof ActiveObjectClass ? ModelUtilities.getSuperClass((ActiveObjectClass) container) : null;
    List noParameters = Collections.emptyList();
    List<PlainVariable> variables = ModelCodegenUtils.sortedPlainVariables((Collection) experiment.getPlainVariables());
    List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
    List<Function> functions = ModelUtilities.filterIgnored(experiment.getFunctions());
    List<TableFunction> tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
    List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
    code.append(indent2c);
    code.append("@MireMexInternalCodegenAPI");
    code.append(commandLineArgumentsBlock);
    // databases
    if (!container.getDatabases().isEmpty()) {
      code.append(databaseCommentStart);
      code.append(CodegenMessages.DATABASES_SECTION);
      for (Database database : (List<Database>) container.getDatabases()) {
        // Excluded elements get no field here, and the destroy, connect and load sections skip
        // them as well.
        if (database.isExcludeFromBuild()) {
          continue;
        }
        code.append(databaseFieldStart);
        code.append(database.getName());
        code.append(" = new Database( this, \"");
        code.append(database.getName());
        code.append("\", ");
        // Each database kind has its own constructor argument layout. An unknown kind stops
        // generation.
        switch (database.getDatabaseType()) {
          case EXCEL_ACCESS:
            if (database.getResource() != null) {
              code.append("\"");
              code.append(ModelUtilities.prepareUserTextForCodegen(database.getFileName()));
              code.append("\"");
            } else {
              code.append("null");
            }
            code.append(", null, ");
            code.append(ModelCodegenUtils.charArrayLiteral(database.getPassword()));
            break;
          case MS_SQL_SERVER:
            code.append(ModelCodegenUtils.getJdbcDriverName(database));
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getHost()));
            code.append("\", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getDatabaseName()));
            code.append("\", ");
            code.append(ModelCodegenUtils.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
            code.append(", ");
            code.append(ModelCodegenUtils.charArrayLiteral(database.getPassword()));
            break;
          case OTHER:
            code.append(ModelCodegenUtils.getJdbcDriverName(database));
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(database.getConnectionURL()));
            code.append("\", ");
            code.append(ModelCodegenUtils.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
            code.append(", ");
            code.append(ModelCodegenUtils.charArrayLiteral(database.getPassword()));
            break;
          default:
            throw new IllegalStateException("Unsupported Database Type: " + database.getDatabaseType());
        }
        code.append(" );");
      }
      code.append(databaseBlockEnd);
    }
    // queries
    if (!container.getQueries().isEmpty()) {
      code.append(lineCommentPrefix2);
      code.append(CodegenMessages.QUERIES_SECTION);
      for (Query query : (List<Query>) container.getQueries()) {
        if (query.isExcludeFromBuild()) {
          continue;
        }
        code.append(publicQueryDecl);
        code.append(query.getName());
        code.append(" = new Query( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(query.getName()));
        code.append("\", ");
        if (query.getDatabaseCode() != null) {
          tracker.beginPlace(query, "Table Statement Element Database Code");
          code.append(queryDatabaseCodeStart);
          code.append(query.getDatabaseCode());
          code.append(" ");
          tracker.endPlace();
          code.append(commaSpace38);
        } else {
          code.append("null, ");
        }
        // The boolean literal tells the generated Query whether the next string is a table name
        // (true) or an SQL statement (false).
        code.append(query.getQueryType() == QueryTypeEnum.TABLE);
        code.append(", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(query.getQueryType() == QueryTypeEnum.TABLE
                ? query.getTableName() : query.getSqlStatement()));
        code.append("\"");
        if (query.isMapping()) {
          code.append(", new String[][] {");
          for (Pair mappingItem : (List<Pair>) (List) query.getMappingList()) {
            code.append(queryMappingRowStart);
            code.append(ModelUtilities.prepareUserTextForCodegen((String) mappingItem.getFirst()));
            code.append("\", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen((String) mappingItem.getSecond()));
            code.append("\" },");
          }
          code.append(queryMappingFactoryStart);
          switch (query.getMappingType()) {
            case ACTIVE_OBJECT: {
              ItemReference eoRef = query.getEmbeddedObjectReference();
              // An embedded-object mapping needs a resolved reference to a replicated embedded
              // object. In every other case, the generated factory throws
              // UnsupportedOperationException at run time rather than failing generation.
              if (eoRef != null && eoRef.isResolved()
                      && ModelUtilities.isReplicated((EmbeddedObject) eoRef.getElement())) {
                String eoName = eoRef.getElementName();
                String eoClass = ((EmbeddedObject) eoRef.getElement()).getFullJavaTypeName();
                // The generated code reads size() before instantiating, so the new element gets
                // the next free index. For example, size 3 creates element 3.
                code.append(indexDecl);
                code.append(eoName);
                code.append(".size();");
                code.append(indent6b);
                code.append(eoClass);
                code.append(" element = instantiate_");
                code.append(query.getEmbeddedObjectReference().getElementName());
                code.append(queryRowSetupSuffix);
                code.append(eoName);
                code.append(elementReturn);
                break;
              }
              code.append(unsupportedOperationThrowA);
              code.append(CodegenMessages.MISSING_REPLICATED_AGENT);
              code.append("\");");
              break;
            }
            // A collection mapping creates the element with new, so the element class must have a
            // no-argument constructor. The element is added to the collection directly in the
            // factory.
            case COLLECTION: {
              ItemReference collRef = query.getCollectionReference();
              if (collRef != null && collRef.isResolved()) {
                code.append(collectionItemDeclStart);
                code.append(((CollectionVariable) collRef.getElement()).getElementClass());
                code.append(" item = new ");
                code.append(((CollectionVariable) collRef.getElement()).getElementClass());
                code.append("();");
                code.append(collectionItemAddStart);
                code.append(collRef.getElementName());
                code.append(collectionItemAddEnd);
                break;
              }
              code.append(collectionMappingUnsupportedThrow);
              code.append(CodegenMessages.MISSING_COLLECTION);
              code.append("\");");
              break;
            }
            default:
              throw new IllegalStateException("Unsupported Query Mapping Type: " + query.getMappingType());
          }
          code.append(registerNewRowElementStart);
          // Collection elements are already added in the factory above, so their registration body
          // stays empty. Embedded objects are counted, created and optionally started here.
          switch (query.getMappingType()) {
            case ACTIVE_OBJECT: {
              ItemReference eoRef = query.getEmbeddedObjectReference();
              if (eoRef != null && eoRef.isResolved()
                      && ModelUtilities.isReplicated((EmbeddedObject) eoRef.getElement())) {
                String eoName = eoRef.getElementName();
                String eoClass = ((EmbeddedObject) eoRef.getElement()).getFullJavaTypeName();
                code.append(registerObjectDeclStart);
                code.append(eoClass);
                code.append(" object = (");
                code.append(eoClass);
                code.append(registerObjectCastEnd);
                code.append(eoName);
                code.append("_xjal( object, ");
                code.append(eoName);
                code.append(registerObjectCreateEnd);
                break;
              }
              code.append(registerMappingUnsupportedThrow);
              code.append(CodegenMessages.MISSING_REPLICATED_AGENT);
              code.append("\");");
              break;
            }
            case COLLECTION:
              break;
            default:
              throw new IllegalStateException("Unsupported Query Mapping Type: " + query.getMappingType());
          }
          code.append(registerNewRowElementEnd);
          tracker.insertCodePlace(query, 2, true, false);
          code.append(queryAnonymousClassEnd);
          // A mapped query ends with its anonymous class body, so continue skips the plain " );"
          // ending used by unmapped queries.
          continue;
        }
        code.append(" );");
      }
      code.append(queriesBlockEnd);
    }
    // key-value tables
    if (!container.getTables().isEmpty()) {
      code.append(keyValueTablesCommentStart);
      code.append(CodegenMessages.TABLES_SECTION);
      for (KeyValueTable tab : (List<KeyValueTable>) container.getTables()) {
        if (tab.isExcludeFromBuild()) {
          continue;
        }
        code.append(keyValueTableFieldStart);
        code.append(CodegenUtil.columnJavaType(tab.getKeyColumnType()));
        code.append(", ");
        code.append(CodegenUtil.columnJavaType(tab.getValueColumnType()));
        code.append("> ");
        code.append(tab.getName());
        code.append(" = new KeyValueTable<");
        code.append(CodegenUtil.columnJavaType(tab.getKeyColumnType()));
        code.append(", ");
        code.append(CodegenUtil.columnJavaType(tab.getValueColumnType()));
        code.append(">( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getName()));
        code.append("\", ");
        if (tab.getDatabaseCode() != null) {
          tracker.beginPlace(tab, "Table Statement Element Database Code");
          code.append(keyValueTableDatabaseCodeStart);
          code.append(tab.getDatabaseCode());
          code.append(" ");
          tracker.endPlace();
          code.append(keyValueTableDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getTableName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getKeyColumnName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getValueColumnName()));
        code.append("\" );");
      }
      code.append(keyValueTablesBlockEnd);
    }
    // insert blocks
    if (!container.getInserts().isEmpty()) {
      code.append(insertsCommentStart);
      code.append(CodegenMessages.INSERTS_SECTION);
      for (Insert tab : (List<Insert>) container.getInserts()) {
        if (tab.isExcludeFromBuild()) {
          continue;
        }
        code.append(insertFieldStart);
        code.append(tab.getName());
        code.append(" = new Insert( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getName()));
        code.append("\", ");
        if (tab.getDatabaseCode() != null) {
          tracker.beginPlace(tab, "Table Statement Element Database Code");
          code.append(insertDatabaseCodeStart);
          code.append(tab.getDatabaseCode());
          code.append(" ");
          tracker.endPlace();
          code.append(insertDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(tab.getTableName()));
        code.append("\", new String[] {");
        // Column names and value expressions are written in the same index order. Column i of the
        // insert matches value i.
        List mapping = tab.getMappingList();
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertColumnStart);
          code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping.get(i)).getFirst()));
          code.append("\",");
        }
        code.append(insertColumnsEnd);
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertValueStart);
          code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping.get(i)).getSecond()));
          code.append("\",");
        }
        code.append(insertValuesEnd);
        code.append(tab.getName());
        code.append(insertEvaluateValuesCallEnd);
        tracker.insertCodePlace(tab, 3, true, false);
        code.append(insertAnonymousClassEnd);
        // method of insert block to evaluate values of the table row
        code.append(insertEvaluateMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(insertEvaluateMethodStart);
        code.append(tab.getName());
        code.append("_evaluateValues(Object[] values) {");
        // The evaluation method writes each value expression as raw Java into values[i]. The
        // string array above carries the escaped text of the same expressions.
        for (int i = 0; i < mapping.size(); i++) {
          code.append(insertValueAssignmentStart);
          code.append(i);
          code.append(" ] = ");
          code.append((String) ((Pair) mapping.get(i)).getSecond());
          code.append(insertValueAssignmentEnd);
        }
        code.append(insertEvaluateMethodEnd);
      }
      code.append(insertsBlockEnd);
    }
    // update blocks
    if (!container.getUpdates().isEmpty()) {
      code.append(updatesCommentStart);
      code.append(CodegenMessages.UPDATES_SECTION);
      for (Update upd : (List<Update>) container.getUpdates()) {
        if (upd.isExcludeFromBuild()) {
          continue;
        }
        code.append(updateFieldStart);
        code.append(upd.getName());
        code.append(" = new Update( \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getName()));
        code.append("\", ");
        if (upd.getDatabaseCode() != null) {
          tracker.beginPlace(upd, "Table Statement Element Database Code");
          code.append(updateDatabaseCodeStart);
          code.append(upd.getDatabaseCode());
          code.append(" ");
          tracker.endPlace();
          code.append(updateDatabaseCodeEnd);
        } else {
          code.append("null, ");
        }
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getTableName()));
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(upd.getKeyColumn()));
        code.append("\", new String[][] {");
        List mapping = upd.getMappingTables();
        for (int i = 0; i < mapping.size(); i++) {
          code.append(updateColumnsRowStart);
          List mapping2 = ((MappingTable) mapping.get(i)).getMappingList();
          for (int j = 0; j < mapping2.size(); j++) {
            code.append("\"");
            code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) mapping2.get(j)).getFirst()));
            code.append("\", ");
          }
          code.append(" },");
        }
        code.append(updateColumnsEnd);
        code.append(upd.getName());
        code.append(updateEvaluateValuesCallEnd);
        tracker.insertCodePlace(upd, 3, true, false);
        code.append(updateAnonymousClassEnd);
        // method of update block to evaluate values of the table row
        code.append(updateEvaluateMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(updateEvaluateMethodStart);
        code.append(upd.getName());
        code.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
        // For each mapping table i, the key expression goes to keyValues[i] and its column
        // expressions go to updateValues[i][j], in the same order as the column rows above.
        for (int i = 0; i < mapping.size(); i++) {
          MappingTable mapTab = (MappingTable) mapping.get(i);
          code.append(updateKeyValueAssignmentStart);
          code.append(i);
          code.append(" ] = ");
          code.append(mapTab.getKeyValue());
          code.append(updateKeyValueAssignmentEnd);
          List mapping2 = mapTab.getMappingList();
          for (int j = 0; j < mapping2.size(); j++) {
            code.append(updateValueAssignmentStart);
            code.append(i);
            code.append(" ][ ");
            code.append(j);
            code.append(" ] = ");
            code.append((String) ((Pair) mapping2.get(j)).getSecond());
            code.append(updateValueAssignmentEnd);
          }
        }
        code.append(updateEvaluateMethodEnd);
      }
      code.append(updatesBlockEnd);
    }
    // text files
    if (!container.getTextFiles().isEmpty()) {
      code.append(textFilesCommentStart);
      code.append(CodegenMessages.TEXT_FILES_SECTION);
      for (TextFile file : (List<TextFile>) container.getTextFiles()) {
        if (file.isExcludeFromBuild()) {
          continue;
        }
        code.append(textFileFieldStart);
        code.append(file.getName());
        code.append(" = new TextFile( this, \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(container)));
        code.append("\", ");
        // A known file passes a mode constant and a file name. A URL file passes createURL_xjal of
        // the escaped URL. Any other type stops generation.
        switch (file.getType()) {
          case FILE:
            code.append(file.getMode().getEngineConstant());
            code.append(", \"");
            code.append(ModelUtilities.prepareUserTextForCodegen(file.getFileName()));
            code.append("\"");
            break;
          case URL:
            code.append("createURL_xjal(\"");
            code.append(ModelUtilities.prepareUserTextForCodegen(file.getUrl()));
            code.append("\")");
            break;
          default:
            throw new IllegalStateException("Unsupported TextFile Type: " + file.getType());
        }
        code.append(", ");
        if (file.getCharsetName() == null) {
          code.append("null");
        } else {
          code.append("\"");
          code.append(ModelUtilities.prepareUserTextForCodegen(file.getCharsetName()));
          code.append("\"");
        }
        code.append(", ");
        code.append(ModelCodegenUtils.charArrayLiteral(file.getSeparators()));
        code.append(" );");
      }
      code.append(textFilesBlockEnd);
    }
    // excel files
    if (!container.getExcelFiles().isEmpty()) {
      // The resource class name is computed once for all Excel files of the container.
      String unescapedClassName = ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(container));
      code.append(excelFilesCommentStart);
      code.append(CodegenMessages.EXCEL_FILES_SECTION);
      for (ExcelFile file : (List<ExcelFile>) container.getExcelFiles()) {
        if (file.isExcludeFromBuild()) {
          continue;
        }
        code.append(excelFileFieldStart);
        code.append(file.getName());
        code.append(" = new ExcelFile( ");
        code.append(container.getName());
        code.append(".this, \"");
        code.append(unescapedClassName);
        code.append("\", \"");
        code.append(ModelUtilities.prepareUserTextForCodegen(file.getFileName()));
        code.append("\", ");
        code.append(file.isSaveInSnapshot());
        code.append(" );");
      }
      code.append(excelFilesBlockEnd);
    }
    List dataSets = ModelUtilities.filterIgnored(container.getAnalysisDataElements());
    List charts = ModelCodegenUtils.getCharts(container);
    List autoUpdate = new ArrayList<>(dataSets.size() + charts.size());
    // Data elements and charts are scanned together. Auto-updating ones are updated after each
    // iteration.
    Iterator dataIterator = new MultiListIterator(new Iterable[]{dataSets, charts});
    while (dataIterator.hasNext()) {
      IDataUpdatingElement dataItem = (IDataUpdatingElement) dataIterator.next();
      if (dataItem.isAutoUpdate()) {
        autoUpdate.add(dataItem);
      }
    }
    code.append(updateMethodAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(updateMethodStart);
    code.append(container.getName());
    code.append(updateMethodEnd);
    code.append(variablesMethodAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(variablesMethodStart);
    tracker.startBlock();
    // plain variables
    code.append(plainVariablesCommentStart);
    code.append(CodegenMessages.PLAIN_VARIABLES_SECTION);
    for (PlainVariable var : variables) {
      tracker.markBlockUsed();
      appendDescription(code, var);
      code.append(plainVariableStart);
      if (var.getAccessType() != AccessTypeEnum.defaultAccess) {
        code.append(var.getAccessType());
        code.append(" ");
      }
      if (var.isStaticVariable()) {
        code.append("static ");
      }
      if (var.isConstant()) {
        code.append("final ");
      }
      // Instance variables that are not saved in snapshots become transient. Static variables
      // never get transient.
      if (!var.isStaticVariable() && !var.isSaveInSnapshot()) {
        code.append("transient ");
      }
      // A blank type falls back to Object, except in generation mode 0, where the type text is
      // always copied.
      if (var.getType() != null && var.getType().trim().length() > 0 || experiment.getGenerationMode() == 0) {
        tracker.beginPlace(var, "Type");
        code.append(plainVariableTypeStart);
        code.append(var.getType());
        code.append(" ");
        tracker.endPlace();
        code.append(plainVariableTypeEnd);
      } else {
        code.append("Object");
      }
      code.append(" ");
      code.append(var.getName());
      // processArrayInitializer output precedes the user's initial value code, and only the user
      // code is covered by the marker.
      if (var.getInitialValue().getCode() != null) {
        code.append(" = ");
        code.append(CommonCodegenUtils.processArrayInitializer(var.getInitialValue(), var.getType()));
        tracker.beginPlace(var, "Initial Value");
        code.append(plainVariableInitialValueStart);
        code.append(var.getInitialValue().getCode());
        code.append(" ");
        tracker.endPlace();
        code.append(";");
        continue;
      }
      // A constant with no initial value still needs an initializer, because it is final. It gets
      // the Java default of its type plus an explanatory comment.
      if (var.isConstant()) {
        code.append(" = ");
        code.append(ModelUtilities.getJavaDefaultValue(var.getType()));
        code.append("; // ");
        code.append(CodegenMessages.UNINITIALIZED_CONSTANT);
        continue;
      }
      code.append(";");
    }
    code.append(plainVariablesBlockEnd);
    tracker.endBlock();
    // collection variables
    code.append(collectionVariablesCommentStart);
    code.append(CodegenMessages.COLLECTION_VARIABLES_SECTION);
    for (CollectionVariable var : collectionVariables) {
      tracker.markBlockUsed();
      appendDescription(code, var);
      code.append(collectionVariableStart);
      if (var.getAccessType() != AccessTypeEnum.defaultAccess) {
        code.append(var.getAccessType());
        code.append(" ");
      }
      if (var.isStaticVariable()) {
        code.append("static ");
      }
      // The collection class is marked as user text only for simple collection classes. For other
      // classes, the marker is skipped.
      boolean simpleType = isCustomCollection(var);
      if (simpleType) {
        tracker.beginPlace(var, "Collection Class");
      }
      code.append(collectionClassStart);
      code.append(var.getCollectionClass());
      code.append(" ");
      if (simpleType) {
        tracker.endPlace();
      }
      if (var.getElementClass() != null) {
        code.append("<");
        tracker.beginPlace(var, "Element Class");
        code.append(collectionElementClassStart);
        code.append(var.getElementClass());
        code.append(" ");
        tracker.endPlace();
        // second type argument for collections with key-value elements
        if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(var.getCollectionClass())) {
          code.append(", ");
          // Map-type collection classes need a second type argument. When no value element class
          // is set, Object is used.
          if (var.getValueElementClass() != null) {
            tracker.beginPlace(var, "Value Element Class");
            code.append(collectionValueElementClassStart);
            code.append(var.getValueElementClass());
            code.append(" ");
            tracker.endPlace();
          } else {
            code.append("Object");
          }
        }
        code.append(">");
      }
      code.append(" ");
      code.append(var.getName());
      code.append(" = new ");
      code.append(var.getCollectionClass());
      ModelCodegenUtils.appendCollectionTypeParameters(code, var);
      code.append("();");
    }
    code.append(collectionVariablesBlockEnd);
    tracker.endBlock();
    // functions
    if (!functions.isEmpty()) {
      code.append(functionsCommentStart);
      code.append(CodegenMessages.FUNCTIONS_SECTION);
      for (Function func : functions) {
        code.append(functionStart);
        appendDescription(code, func);
        shapeCodeGen.appendFunctionAnnotations(func);
        code.append(functionModifiersStart);
        if (func.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(func.getAccess());
          code.append(" ");
        }
        if (func.isStaticFunction()) {
          code.append("static ");
        }
        // void is used when the function is declared void or its return type is blank.
        if (func.getReturnModificator() != ReturnModificatorEnum.VOID && func.getReturnType() != null
                && func.getReturnType().trim().length() > 0) {
          tracker.beginPlace(func, "ReturnType");
          code.append(functionReturnTypeStart);
          code.append(func.getReturnType());
          code.append(" ");
          tracker.endPlace();
          code.append(functionReturnTypeEnd);
        } else {
          code.append("void");
        }
        code.append(" ");
        code.append(func.getName());
        code.append("( ");
        shapeCodeGen.appendArguments(func.getArguments(), false, false);
        code.append(" ) { ");
        if (func.getBody() != null) {
          code.append(functionBodyLineBreak);
          tracker.beginPlace(func, "Body");
          code.append(functionBodyStart);
          code.append(func.getBody());
          code.append(" ");
          tracker.endPlace();
        }
        code.append(functionEnd);
      }
    }
    // table functions
    if (!tableFunctions.isEmpty()) {
      code.append(tableFunctionsCommentStart);
      code.append(CodegenMessages.TABLE_FUNCTIONS_SECTION);
      // reuse list to prevent frequent reallocation
      List tempFunctionValues = new ArrayList<>();
      for (TableFunction tabFunc : tableFunctions) {
        tempFunctionValues.addAll(tabFunc.getValues());
        // Arguments and values are written from the same sorted list, so entry i of both generated
        // arrays comes from the same TableFunctionValue. The sort requires TableFunctionValue to
        // be Comparable.
        Collections.sort(tempFunctionValues);
        code.append(tableFunctionStart);
        boolean loadFromDatabase = tabFunc.isLoadFromDatabase();
        if (!loadFromDatabase) {
          code.append(tableFunctionArgumentsAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionArgumentsFieldStart);
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal = _");
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal();");
          code.append(tableFunctionArgumentsMethodAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionArgumentsMethodStart);
          code.append(tabFunc.getName());
          code.append(tableFunctionArgumentsArrayStart);
          for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getArgument()));
            code.append(", ");
          }
          code.append(tableFunctionArgumentsMethodEnd);
        }
        if (!loadFromDatabase) {
          code.append(tableFunctionValuesAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionValuesFieldStart);
          code.append(tabFunc.getName());
          code.append("_Values_xjal = _");
          code.append(tabFunc.getName());
          code.append("_Values_xjal();");
          code.append(tableFunctionValuesMethodAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(tableFunctionValuesMethodStart);
          code.append(tabFunc.getName());
          code.append(tableFunctionValuesArrayStart);
          for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getValue()));
            code.append(", ");
          }
          code.append(tableFunctionValuesMethodEnd);
        }
        // The list is reused across table functions and must be cleared here, or the next function
        // would also receive this one's points.
        tempFunctionValues.clear();
        code.append(tableFunctionCommentStart);
        code.append(String.format(CodegenMessages.TABLE_FUNCTION_COMMENT, tabFunc.getName()));
        code.append(tableFunctionFieldStart);
        if (tabFunc.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(tabFunc.getAccess());
          code.append(" ");
        }
        if (tabFunc.isStaticFunction()) {
          code.append("static ");
        }
        // A database-loaded table function is declared non-final and left unassigned. The
        // static-properties section assigns it from a query.
        if (!loadFromDatabase) {
          code.append("final TableFunction ");
          code.append(tabFunc.getName());
          code.append(" = new TableFunction( _");
          code.append(tabFunc.getName());
          code.append("_Arguments_xjal, _");
          code.append(tabFunc.getName());
          code.append("_Values_xjal, ");
          code.append(tableFunctionArgumentsLineBreak);
          code.append(tabFunc.getInterpolationMethod().getEngineConstant());
          code.append(", ");
          code.append(tabFunc.getApproximationOrder());
          code.append(", ");
          code.append(tabFunc.getOutOfRangeBehaviour().getEngineConstant());
          code.append(",");
          code.append(tableFunctionCustomValueLineBreak);
          code.append(CommonCodegenUtils.prepareDoubleForCodegen(tabFunc.getOutOfRangeCustomValue()));
          code.append(" );");
        } else {
          code.append("TableFunction ");
          code.append(tabFunc.getName());
          code.append(";");
        }
        code.append(tableFunctionAccessorStart);
        appendDescription(code, tabFunc);
        code.append(tableFunctionAccessorModifiers);
        if (tabFunc.getAccess() != AccessTypeEnum.defaultAccess) {
          code.append(tabFunc.getAccess());
          code.append(" ");
        }
        if (tabFunc.isStaticFunction()) {
          code.append("static ");
        }
        code.append("final double ");
        code.append(tabFunc.getName());
        code.append("( double x ) { return ");
        code.append(tabFunc.getName());
        code.append(".get( x ); }");
      }
    }
    // custom distributions
    if (!customDistributions.isEmpty()) {
      code.append(distributionsCommentStart);
      code.append(CodegenMessages.CUSTOM_DISTRIBUTIONS_SECTION);
      // reuse lists to prevent frequent reallocation
      List tempFunctionValues = new ArrayList<>();
      List tempSample = new ArrayList<>();
      for (CustomDistribution custDist : customDistributions) {
        String classShortName = "CustomDistribution";
        String methodName = "get";
        String primitiveType = "double";
        boolean loadFromDatabase = custDist.isLoadFromDatabase();
        switch (custDist.getType()) {
          // DISCRETE only switches the accessor to getInt and int, then deliberately falls through
          // to the CONTINUOUS handling. Both types share the PDF, HISTOGRAM and SAMPLE array code.
          case DISCRETE:
            methodName = "getInt";
            primitiveType = "int";
            // fall through
          case CONTINUOUS:
            switch (custDist.getDefinitionType()) {
              case PDF:
              case HISTOGRAM: {
                tempFunctionValues.addAll(custDist.getValues());
                Collections.sort(tempFunctionValues);
                if (!loadFromDatabase) {
                  code.append(distributionArgumentsAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionArgumentsFieldStart);
                  code.append(custDist.getName());
                  code.append("_Arguments_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Arguments_xjal();");
                  code.append(distributionArgumentsMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionArgumentsMethodStart);
                  code.append(custDist.getName());
                  code.append(distributionArgumentsArrayStart);
                  for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getArgument()));
                    code.append(", ");
                  }
                  code.append(distributionArgumentsMethodEnd);
                  code.append(distributionValuesAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionValuesFieldStart);
                  code.append(custDist.getName());
                  code.append("_Values_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal();");
                  code.append(distributionValuesMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionValuesMethodStart);
                  code.append(custDist.getName());
                  code.append(distributionValuesArrayStart);
                  for (TableFunctionValue funcVal : (List<TableFunctionValue>) tempFunctionValues) {
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(funcVal.getValue()));
                    code.append(", ");
                  }
                  code.append(distributionValuesMethodEnd);
                }
                tempFunctionValues.clear();
                break;
              }
              case SAMPLE: {
                // The sample list is sorted before it is written. The list is cleared after each
                // distribution so it can be reused for the next one.
                tempSample.addAll(custDist.getSample());
                Collections.sort(tempSample);
                if (!loadFromDatabase) {
                  code.append(distributionSampleAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionSampleFieldStart);
                  code.append(primitiveType);
                  code.append("[] _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal = _");
                  code.append(custDist.getName());
                  code.append("_Values_xjal();");
                  code.append(distributionSampleMethodAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(distributionSampleMethodStart);
                  code.append(primitiveType);
                  code.append("[] _");
                  code.append(custDist.getName());
                  code.append(distributionSampleArrayStart);
                  code.append(primitiveType);
                  code.append("[] { ");
                  switch (custDist.getType()) {
                    case CONTINUOUS:
                      for (Double value : (List<Double>) tempSample) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value));
                        code.append(", ");
                      }
                      break;
                    // For non-CONTINUOUS (integer) samples, each sample is truncated toward zero by
                    // intValue. For example, 2.7 becomes 2 and -2.7 becomes -2.
                    default:
                      for (Double value : (List<Double>) tempSample) {
                        code.append(value.intValue());
                        code.append(", ");
                      }
                      break;
                  }
                  code.append(distributionSampleMethodEnd);
                }
                tempSample.clear();
                break;
              }
              default:
                break;
            }
            break;
          case OPTIONS:
            // Without a valid options list, only a placeholder is emitted. continue then skips the
            // field, the accessor and the static RNG overload entirely.
            if (!ModelCodegenUtils.hasValidOptions(custDist)) {
              code.append(distributionWithoutOptionsStart);
              code.append(custDist.getName());
              code.append(distributionWithoutOptionsEnd);
              continue;
            }
            // For OPTIONS, the accessor's return type and the generic argument become the option
            // list type.
            primitiveType = custDist.getOptionsList().getName();
            classShortName = "CustomDistributionOfOptions<" + primitiveType + ">";
            if (!loadFromDatabase) {
              code.append(optionsArgumentsAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsArgumentsFieldStart);
              code.append(primitiveType);
              code.append("[] _");
              code.append(custDist.getName());
              code.append("_Arguments_xjal = _");
              code.append(custDist.getName());
              code.append("_Arguments_xjal();");
              code.append(optionsArgumentsMethodAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsArgumentsMethodStart);
              code.append(primitiveType);
              code.append("[] _");
              code.append(custDist.getName());
              code.append(optionsArgumentsArrayStart);
              code.append(primitiveType);
              code.append("[] { ");
              for (CustomDistributionOptionValue distOptionValue : (List<CustomDistributionOptionValue>) (List) custDist.getOptionValues()) {
                code.append(primitiveType);
                code.append(".");
                code.append(distOptionValue.getOption().getName());
                code.append(", ");
              }
              code.append(optionsArgumentsMethodEnd);
              code.append(optionsValuesAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsValuesFieldStart);
              code.append(custDist.getName());
              code.append("_Values_xjal = _");
              code.append(custDist.getName());
              code.append("_Values_xjal();");
              code.append(optionsValuesMethodAnnotationPrefix);
              code.append("@MireMexInternalCodegenAPI");
              code.append(optionsValuesMethodStart);
              code.append(custDist.getName());
              code.append(optionsValuesArrayStart);
              for (CustomDistributionOptionValue distOptionValue : (List<CustomDistributionOptionValue>) (List) custDist.getOptionValues()) {
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(distOptionValue.getValue()));
                code.append(", ");
              }
              code.append(optionsValuesMethodEnd);
            }
            tempFunctionValues.clear();
            break;
          default:
            break;
        }
        // Static distributions get no owner argument. Their accessor passes the engine's default
        // random generator instead, and they get an extra overload that takes a Random.
        String customDistributonParameters = custDist.isStaticModificator() ? "" : ", this";
        code.append(distributionCommentStart);
        code.append(String.format(CodegenMessages.CUSTOM_DISTRIBUTION_COMMENT, custDist.getName()));
        code.append(distributionCommentEnd);
        if (!loadFromDatabase) {
          code.append(distributionFieldStart);
          code.append(custDist.isStaticModificator() ? "static " : "");
          code.append(classShortName);
          code.append(" ");
          code.append(custDist.getName());
          code.append(" = new ");
          code.append(classShortName);
          code.append("( ");
          // PDF passes arguments, values and the interpolation method. SAMPLE passes the values array
          // only. OPTIONS and HISTOGRAM pass the _Arguments_xjal and _Values_xjal names.
          if (custDist.getType() != CustomDistributionTypeEnum.OPTIONS
                  && custDist.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM) {
            if (custDist.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF) {
              // arguments and values arrays with the interpolation method
              code.append("_");
              code.append(custDist.getName());
              code.append("_Arguments_xjal, _");
              code.append(custDist.getName());
              code.append("_Values_xjal, ");
              code.append(custDist.getInterpolationMethod().getEngineConstant());
              code.append(customDistributonParameters);
            } else {
              // only one array with values
              code.append("_");
              code.append(custDist.getName());
              code.append("_Values_xjal");
              code.append(customDistributonParameters);
            }
          } else {
            code.append("_");
            code.append(custDist.getName());
            code.append("_Arguments_xjal, _");
            code.append(custDist.getName());
            code.append("_Values_xjal");
            code.append(customDistributonParameters);
          }
          code.append(" );");
        } else {
          code.append(distributionDatabaseFieldStart);
          code.append(custDist.isStaticModificator() ? "static " : "");
          code.append(classShortName);
          code.append(" ");
          code.append(custDist.getName());
          code.append(";");
        }
        code.append(distributionAccessorStart);
        appendDescription(code, custDist);
        code.append(distributionAccessorModifiers);
        code.append(primitiveType);
        code.append(" ");
        code.append(custDist.getName());
        code.append("() { return ");
        code.append(custDist.getName());
        code.append(".");
        code.append(methodName);
        code.append("(");
        code.append(custDist.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
        code.append("); }");
        // static one has an additional method with the random generator argument
        if (custDist.isStaticModificator()) {
          code.append(distributionRngAccessorStart);
          code.append(primitiveType);
          code.append(" ");
          code.append(custDist.getName());
          code.append("( Random rng ) { return ");
          code.append(custDist.getName());
          code.append(".");
          code.append(methodName);
          code.append("( rng ); }");
        }
        code.append(distributionEnd);
      }
    }
    // schedules
    Calendar cal = Calendar.getInstance();
    // cal comes from Calendar.getInstance() and so carries the default time zone and locale of the
    // generating JVM. It is shared by every schedule and passed to the dayStart and dayEnd
    // helpers.
    for (Schedule sch : (List<Schedule>) container.getSchedules()) {
      if (sch.isExcludeFromBuild()) {
        continue;
      }
      // Unitless schedules use Schedule of the value type. Schedules with units use
      // ScheduleWithUnits of the unit type, and their accessor below returns Double.
      String schedClassName = sch.getUnitType() == UnitType.NONE
              ? "Schedule<" + sch.getValueType().getEngineConstant() + ">"
              : "ScheduleWithUnits<" + sch.getUnitType().getEngineConstant() + ">";
      boolean loadFromDatabase = sch.isLoadFromDatabase();
      boolean isIntervalsDefinition = sch.getRepresentationMode() == RepresentationModeEnum.intervals;
      appendDescription(code, sch);
      code.append(scheduleFieldStart);
      code.append(schedClassName);
      code.append(" ");
      code.append(sch.getName());
      code.append(" = new ");
      code.append(schedClassName);
      code.append(scheduleConstructorArgsStart);
      code.append(sch.getRepresentationType() != RepresentationTypeEnum.timeUnits);
      code.append(", ");
      code.append(sch.getFirstDayOfWeek().getEngineConstant());
      code.append(", ");
      code.append(ModelCodegenUtils.getRepeatTimeCode(sch));
      code.append(", ");
      code.append(ModelCodegenUtils.getRepeatTimeIntervalCode(sch));
      code.append(", ");
      code.append(ModelCodegenUtils.getSnapToCode(sch));
      code.append(", ");
      code.append((Object) sch.getDefaultValue());
      code.append(", _");
      code.append(sch.getName());
      code.append("_Starts_xjal(), ");
      // The condition is the negation of the one guarding the ends method below. In exact-times
      // mode with no exceptions, no ends array exists and null is passed.
      if (!isIntervalsDefinition && sch.getExceptions().isEmpty()) {
        code.append("null");
      } else {
        code.append("_");
        code.append(sch.getName());
        code.append("_Ends_xjal()");
      }
      code.append(", _");
      code.append(sch.getName());
      code.append("_Values_xjal(), false, ");
      if (sch.getExceptions().isEmpty()) {
        code.append("null");
      } else {
        code.append("_");
        code.append(sch.getName());
        code.append("_ExceptionsAnnually_xjal()");
      }
      code.append(", ");
      // The extra true argument is written only for database-loaded schedules. Those schedules
      // emit empty interval data here and get their intervals from the load section generated
      // after the class body.
      if (loadFromDatabase) {
        code.append("true, ");
      }
      // The final flag is true unless the container is a MultipleRunsExperiment that allows
      // parallel evaluations.
      code.append(!(container instanceof MultipleRunsExperiment)
              || !((MultipleRunsExperiment) container).isAllowParallelEvaluations());
      if (sch.getUnitType() != UnitType.NONE) {
        code.append(", ");
        code.append(sch.getUnitOfValue().getEngineConstant());
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        code.append(scheduleAccessorStart);
        // Unitless schedules return their value type. Schedules with units return Double and also
        // get a getter that takes a unit.
        code.append(sch.getUnitType() == UnitType.NONE ? sch.getValueType().getEngineConstant() : "Double");
        code.append(" ");
        code.append(sch.getName());
        code.append(scheduleAccessorBody);
        code.append(sch.getName());
        code.append(scheduleAccessorEnd);
        if (sch.getUnitType() != UnitType.NONE) {
          // additional getter in the given units
          code.append(scheduleUnitsAccessorStart);
          code.append(sch.getName());
          code.append("( ");
          code.append(sch.getUnitType().getEngineConstant());
          code.append(scheduleUnitsAccessorBody);
          code.append(sch.getName());
          code.append(scheduleUnitsAccessorEnd);
        }
      }
      code.append(scheduleStartsAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(scheduleStartsMethodStart);
      code.append(sch.getName());
      code.append(scheduleStartsArrayStart);
      if (!loadFromDatabase) {
        for (Interval iter : (List<Interval>) sch.getIntervals()) {
          code.append(ModelCodegenUtils.adjustToFirstDayOfWeek(iter.getStart(), sch));
          code.append("L, ");
        }
      }
      // Exceptions are appended after the intervals in the starts, ends and values arrays, so
      // exception k sits at index intervalCount + k in each. When the schedule loads from a
      // database, the intervals are omitted and the exceptions start at index 0.
      for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
        // In all-day exception mode, the start is cut to the beginning of its day. The ends array
        // below uses the day end of the same start date, so an exception's own end is ignored in
        // that mode.
        code.append(CommonCodegenUtils.getToDateInMillisCode(sch.isAllDayExceptionMode()
                ? ModelCodegenUtils.truncateToDayStart(exc.getStart(), cal) : exc.getStart()));
        code.append(", ");
      }
      code.append(scheduleStartsMethodEnd);
      // The ends array is emitted exactly when the constructor above passed _Ends_xjal() instead
      // of null: in interval mode, or when exceptions exist. The two conditions must stay
      // identical or the generated class will not compile.
      if (isIntervalsDefinition || !sch.getExceptions().isEmpty()) {
        code.append(scheduleEndsAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(scheduleEndsMethodStart);
        code.append(sch.getName());
        code.append(scheduleEndsArrayStart);
        if (isIntervalsDefinition && !loadFromDatabase) {
          for (Interval iter : (List<Interval>) sch.getIntervals()) {
            long end = iter.getEnd();
            // On a weekly schedule, an interval whose end lies before its start has its end moved
            // forward one day and wrapped modulo one week (86 400 000 and 604 800 000 ms). For
            // example, an end of 3 600 000 becomes 90 000 000, and an end of 601 200 000 becomes
            // 82 800 000.
            if (end < iter.getStart() && sch.getRepresentationType() == RepresentationTypeEnum.week) {
              // interval crosses the week boundary
              end = (end + 86400000L) % 604800000L;
            }
            code.append(ModelCodegenUtils.adjustToFirstDayOfWeek(end, sch));
            code.append("L, ");
          }
        }
        for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
          code.append(CommonCodegenUtils.getToDateInMillisCode(sch.isAllDayExceptionMode()
                  ? ModelCodegenUtils.getNextDayStart(exc.getStart(), cal) : exc.getEnd()));
          code.append(", ");
        }
        code.append(scheduleEndsMethodEnd);
      }
      code.append(scheduleValuesAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(scheduleValuesMethodStart);
      code.append(sch.getName());
      code.append(scheduleValuesArrayStart);
      if (!loadFromDatabase) {
        for (Interval iter : (List<Interval>) sch.getIntervals()) {
          code.append((Object) iter.getValue());
          code.append(", ");
        }
      }
      for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
        code.append((Object) exc.getValue());
        code.append(", ");
      }
      code.append(scheduleValuesMethodEnd);
      if (!sch.getExceptions().isEmpty()) {
        code.append(scheduleAnnuallyAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(scheduleAnnuallyMethodStart);
        code.append(sch.getName());
        code.append(scheduleAnnuallyArrayStart);
        // The annually flags cover exceptions only. Flag k matches exception k, not array index k
        // of the starts, ends or values arrays.
        for (com.miremex.objectmodel.elements.graphical.schedule.Exception exc : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) sch.getExceptions()) {
          code.append(exc.isAnnually());
          code.append(", ");
        }
        code.append(scheduleAnnuallyMethodEnd);
      }
      code.append(scheduleEnd);
    }
    if (!dataSets.isEmpty()) {
      code.append(analysisDataCommentStart);
      code.append(CodegenMessages.DATA_ELEMENTS_SECTION);
    }
    // data sets of dynamic variables
    if (container instanceof ActiveObjectClass && ((ActiveObjectClass) container).isAutocreate()) {
      ActiveObjectClass aoc = (ActiveObjectClass) container;
      long samplesToKeep = aoc.getSamplesToKeep();
      for (DynamicVariable var : (Collection<DynamicVariable>) aoc.getDynamicVariables()) {
        if (var.isExcludeFromBuild()) {
          continue;
        }
        if (var.isArray()) {
          int arrayLength = ModelCodegenUtils.getFlattenedSize(var);
          code.append(dataSetArrayCommentStart);
          code.append(String.format(CodegenMessages.DATASET_COMMENT, var.getName()));
          // The number of data sets is capped only when the limit is enabled and the array is
          // longer than the limit. For example, an array length of 50 with a limit of 10 gives
          // DataSet[10], while a length of 8 with the same limit keeps 8.
          boolean limitElementCount = aoc.isLimitNumberOfArrayElements() && arrayLength > aoc.getElementsLimitValue();
          if (limitElementCount) {
            code.append(dataSetLimitCommentStart);
            code.append(String.format(CodegenMessages.ARRAY_LIMIT_COMMENT, Integer.valueOf(aoc.getElementsLimitValue())));
          }
          code.append(dataSetArrayCommentEnd);
          code.append(dataSetArrayAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(dataSetArrayFieldStart);
          code.append(var.getName());
          code.append(dataSetArrayFieldMiddle);
          code.append(var.getName());
          code.append(" = new DataSet[ ");
          code.append(limitElementCount ? aoc.getElementsLimitValue() : arrayLength);
          code.append(dataSetArrayLoopStart);
          code.append(var.getName());
          code.append(dataSetArrayLoopCondition);
          code.append(var.getName());
          code.append("[ _i ] = new DataSet( ");
          code.append(samplesToKeep);
          code.append(dataSetArrayUpdaterStart);
          code.append(container.getName());
          code.append(".this.");
          code.append(var.getName());
          code.append(dataSetArrayUpdaterEnd);
          tracker.insertCodePlace(var, 4, true, false);
          code.append(dataSetArrayEnd);
          continue;
        }
        code.append(dataSetCommentStart);
        code.append(String.format(CodegenMessages.DATASET_COMMENT, var.getName()));
        code.append(dataSetCommentEnd);
        code.append(dataSetAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(dataSetFieldStart);
        code.append(var.getName());
        code.append(" = new DataSet( ");
        code.append(samplesToKeep);
        code.append(dataSetUpdaterStart);
        code.append(container.getName());
        code.append(".this.");
        code.append(var.getName());
        code.append(dataSetUpdaterEnd);
        tracker.insertCodePlace(var, 2, true, false);
        code.append(dataSetEnd);
      }
    }
    // data sets for chart expressions
    Iterator chartIterator = new FilteredIterator<>(charts, IDatasetExpressions.class);
    while (chartIterator.hasNext()) {
      IDatasetExpressions chart = (IDatasetExpressions) chartIterator.next();
      for (ColoredExpression expr : (List<ColoredExpression>) chart.getDatasetExpressions()) {
        // Only expressions flagged by isExpression2 get a data set. The destroy and logging loops
        // apply the same filter.
        if (!expr.isExpression2()) {
          continue;
        }
        String exprName = ModelCodegenUtils.getDatasetVariableName(expr);
        code.append(chartDataSetAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(chartDataSetFieldStart);
        code.append(exprName);
        code.append(" = new DataSet( ");
        code.append(chart.getSamplesToKeep());
        code.append(chartDataSetUpdaterStart);
        code.append("getNumberOfCompletedIterations()");
        // The generated updater returns early when the number of completed iterations equals the
        // last recorded x, so each iteration adds at most one point.
        code.append(" == _lastUpdateX ) { return; }");
        // A plot expression takes x from its own horizontal-axis method. All other series use the
        // completed-iteration count as x.
        boolean updateByTime = chart instanceof Plot && expr instanceof PlotExpression;
        code.append(chartDataSetAddStart);
        if (updateByTime) {
          code.append("_");
          code.append(exprName);
          code.append("_XValue()");
        } else {
          code.append("getNumberOfCompletedIterations()");
        }
        code.append(", _");
        code.append(exprName);
        code.append(chartDataSetAddEnd);
        code.append("getNumberOfCompletedIterations()");
        code.append(chartDataSetUpdaterEnd);
        tracker.insertCodePlace(expr, 2, true, false);
        code.append(chartDataSetEnd);
        if (updateByTime) {
          code.append(chartXValueCommentStart);
          code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
          code.append(chartXValueCommentEnd);
          code.append(chartXValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(chartXValueMethodStart);
          code.append(exprName);
          code.append(chartXValueMethodBody);
          tracker.beginPlace(expr, "Item Horizontal Axis Expression");
          code.append(chartXValueExpressionStart);
          code.append(((PlotExpression) expr).getHorizontalAxisExpression());
          code.append(" ");
          tracker.endPlace();
          code.append(chartXValueMethodEnd);
        }
        code.append(chartYValueCommentStart);
        code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
        code.append(chartYValueCommentEnd);
        code.append(chartYValueAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(chartYValueMethodStart);
        code.append(exprName);
        code.append(chartYValueMethodBody);
        tracker.beginPlace(expr, "Item Expression2");
        code.append(chartYValueExpressionStart);
        code.append(expr.getExpression2());
        code.append(" ");
        tracker.endPlace();
        code.append(chartYValueMethodEnd);
      }
    }
    // analysis data elements
    for (AbstractDataElement dataItem : (List<AbstractDataElement>) dataSets) {
      if (dataItem instanceof DataSet) {
        DataSet data = (DataSet) dataItem;
        code.append(dataElementDataSetStart);
        code.append(data.getName());
        code.append(" = new DataSet( ");
        code.append(data.getSamplesToKeep());
      } else if (dataItem instanceof Statistics) {
        Statistics data = (Statistics) dataItem;
        if (data.isDiscrete()) {
          code.append(statisticsDiscreteStart);
          code.append(data.getName());
          code.append(" = new StatisticsDiscrete(");
        } else {
          code.append(statisticsContinuousStart);
          code.append(data.getName());
          code.append(" = new StatisticsContinuous(");
        }
        if (data.getValueCode() != null) {
          code.append(statisticsUpdaterStart);
          code.append(ModelCodegenUtils.getDataElementClassName(data));
          code.append(statisticsUpdaterCondition);
          code.append("getNumberOfCompletedIterations()");
          code.append(statisticsAddStart);
          code.append(data.getName());
          code.append("_Value()");
          // Continuous statistics are time-weighted and receive time() as a second argument.
          // Discrete ones receive the value only.
          if (!data.isDiscrete()) {
            code.append(", time()");
          }
          code.append(statisticsAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(statisticsUpdaterEnd);
          tracker.insertCodePlace(data, 2, true, false);
          code.append(statisticsEnd);
          code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
          code.append(statisticsValueCommentEnd);
          code.append(statisticsValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(statisticsValueMethodStart);
          code.append(data.getName());
          code.append(statisticsValueMethodBody);
          tracker.beginPlace(data, "Statistics Value Code");
          code.append(statisticsValueCodeStart);
          code.append(data.getValueCode());
          code.append(" ");
          tracker.endPlace();
          code.append(statisticsValueMethodEnd);
        } else {
          code.append(");");
        }
      } else if (dataItem instanceof Histogram2DData) {
        Histogram2DData data = (Histogram2DData) dataItem;
        // The envelopes field is generated only for a non-empty array. Otherwise null is passed to
        // the constructor.
        boolean envelopeDefined = data.getEnvelopes() != null && data.getEnvelopes().length > 0;
        if (envelopeDefined) {
          code.append(histogram2DEnvelopesAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(histogram2DEnvelopesFieldStart);
          code.append(data.getName());
          code.append("_envelopes = new double[] {");
          for (double envItem : data.getEnvelopes()) {
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(envItem));
            code.append(", ");
          }
          code.append("};");
        }
        code.append(histogram2DFieldStart);
        code.append(data.getName());
        code.append(" = new Histogram2DData( ");
        code.append(data.getHorizontalIntervals());
        code.append(", ");
        tracker.beginPlace(data, "Histogram Data 2d Horizontal Range From Code");
        code.append(histogram2DHorizontalFromStart);
        code.append(data.getHorizontalRangeFromExpression());
        code.append(" ");
        tracker.endPlace();
        code.append(histogram2DHorizontalFromEnd);
        tracker.beginPlace(data, "Histogram Data 2d Horizontal Range To Code");
        code.append(histogram2DHorizontalToStart);
        code.append(data.getHorizontalRangeToExpression());
        code.append(" ");
        tracker.endPlace();
        code.append(histogram2DHorizontalToEnd);
        code.append(data.getVerticalIntervals());
        code.append(", ");
        tracker.beginPlace(data, "Histogram Data 2d Vertical Range From Code");
        code.append(histogram2DVerticalFromStart);
        code.append(data.getVerticalRangeFromExpression());
        code.append(" ");
        tracker.endPlace();
        code.append(histogram2DVerticalFromEnd);
        tracker.beginPlace(data, "Histogram Data 2d Vertical Range To Code");
        code.append(histogram2DVerticalToStart);
        code.append(data.getVerticalRangeToExpression());
        code.append(" ");
        tracker.endPlace();
        code.append(histogram2DVerticalToEnd);
        if (envelopeDefined) {
          code.append("_");
          code.append(data.getName());
          code.append("_envelopes");
        } else {
          code.append("null");
        }
      } else {
        if (!(dataItem instanceof HistogramData)) {
          throw new IllegalStateException("Incorrect AbstractDataElement: " + dataItem);
        }
        HistogramData histData = (HistogramData) dataItem;
        if (histData.isMinMaxAutodetect()) {
          code.append(histogramSmartStart);
          code.append(histData.getName());
          code.append(" = new HistogramSmartData( ");
          code.append(histData.getNumberOfIntervals());
          code.append(", ");
          tracker.beginPlace(histData, "Histogram Data Initial Internal Size");
          code.append(histogramIntervalSizeStart);
          code.append(histData.getInitialIntervalSize());
          code.append(" ");
          tracker.endPlace();
          code.append(histogramIntervalSizeEnd);
        } else {
          code.append(histogramSimpleStart);
          code.append(histData.getName());
          code.append(" = new HistogramSimpleData( ");
          code.append(histData.getNumberOfIntervals());
          code.append(", ");
          tracker.beginPlace(histData, "Histogram Data Range Minimum");
          code.append(histogramRangeMinStart);
          code.append(histData.getRangeMinExpression());
          code.append(" ");
          tracker.endPlace();
          code.append(histogramRangeMinEnd);
          tracker.beginPlace(histData, "Histogram Data Range Maximum");
          code.append(histogramRangeMaxStart);
          code.append(histData.getRangeMaxExpression());
          code.append(" ");
          tracker.endPlace();
          code.append(histogramRangeMaxEnd);
        }
        code.append(histData.isCalculateCDF());
        code.append(", ");
        code.append(histData.isCalculatePercentiles());
        code.append(", ");
        code.append(ModelCodegenUtils.doubleLiteral(histData.getLowPercent()));
        code.append(", ");
        code.append(ModelCodegenUtils.doubleLiteral(histData.getHighPercent()));
        if (histData.getValue() != null) {
          code.append(histogramUpdaterStart);
          code.append("getNumberOfCompletedIterations()");
          code.append(histogramAddStart);
          code.append(histData.getName());
          code.append(histogramAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(histogramUpdaterEnd);
          tracker.insertCodePlace(histData, 2, true, false);
          code.append(histogramEnd);
          code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
          code.append(histogramValueCommentEnd);
          code.append(histogramValueAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(histogramValueMethodStart);
          code.append(histData.getName());
          code.append(histogramValueMethodBody);
          tracker.beginPlace(histData, "Histogram Data Value Code");
          code.append(histogramValueCodeStart);
          code.append(histData.getValue());
          code.append(" ");
          tracker.endPlace();
          code.append(histogramValueMethodEnd);
        } else {
          code.append(" );");
        }
      }
      if (dataItem instanceof AxisDataElement) {
        AxisDataElement elementAxis = (AxisDataElement) dataItem;
        // With no frozen x axis and no axis expressions, no updater is needed, and the constructor
        // call is simply closed.
        if (!elementAxis.isFreezeXAxis() && elementAxis.getHorizontalAxisExpression() == null
                && elementAxis.getVerticalAxisExpression() == null) {
          code.append(" );");
        } else {
          code.append(axisUpdaterStart);
          code.append(ModelCodegenUtils.getDataElementClassName((OMAbstractDataElement) elementAxis));
          code.append(axisUpdaterCondition);
          code.append("getNumberOfCompletedIterations()");
          code.append(axisAddStart);
          // X comes from the iteration count when the axis is frozen, otherwise from the
          // horizontal expression method, and otherwise is 0. Y comes from the vertical expression
          // method, or is 0.
          if (elementAxis.isFreezeXAxis()) {
            code.append("getNumberOfCompletedIterations()");
          } else if (elementAxis.getHorizontalAxisExpression() != null) {
            code.append("_");
            code.append(elementAxis.getName());
            code.append("_XValue()");
          } else {
            code.append("0");
          }
          code.append(", ");
          if (elementAxis.getVerticalAxisExpression() != null) {
            code.append("_");
            code.append(elementAxis.getName());
            code.append("_YValue()");
          } else {
            code.append("0");
          }
          code.append(axisAddEnd);
          code.append("getNumberOfCompletedIterations()");
          code.append(axisUpdaterEnd);
          // The freeze call is generated only for DataSet elements, even when other axis elements
          // are frozen.
          if (elementAxis.isFreezeXAxis() && elementAxis instanceof DataSet) {
            code.append(axisFreezeStart);
            code.append("getNumberOfCompletedIterations()");
            code.append(axisFreezeEnd);
          }
          tracker.insertCodePlace(elementAxis, 2, true, false);
          code.append(axisEnd);
          if (elementAxis.getHorizontalAxisExpression() != null) {
            code.append(axisXValueCommentStart);
            code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
            code.append(axisXValueCommentEnd);
            code.append(axisXValueAnnotationPrefix);
            code.append("@MireMexInternalCodegenAPI");
            code.append(axisXValueMethodStart);
            code.append(elementAxis.getName());
            code.append(axisXValueMethodBody);
            tracker.beginPlace(elementAxis, "Axis Data Horizontal X Axis Code");
            code.append(axisXValueCodeStart);
            code.append(elementAxis.getHorizontalAxisExpression());
            code.append(" ");
            tracker.endPlace();
            code.append(axisXValueMethodEnd);
          }
          if (elementAxis.getVerticalAxisExpression() != null) {
            code.append(axisYValueCommentStart);
            code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
            code.append(axisYValueCommentEnd);
            code.append(axisYValueAnnotationPrefix);
            code.append("@MireMexInternalCodegenAPI");
            code.append(axisYValueMethodStart);
            code.append(elementAxis.getName());
            code.append(axisYValueMethodBody);
            tracker.beginPlace(elementAxis, "Axis Data Vertical Y Axis Code");
            code.append(axisYValueCodeStart);
            code.append(elementAxis.getVerticalAxisExpression());
            code.append(" ");
            tracker.endPlace();
            code.append(axisYValueMethodEnd);
          }
        }
      }
      code.append(dataElementEnd);
    }
    GISMap gisMap = ModelUtilities.getGISMap(container);
    Collection shapes = CodegenUtil.filterShapes((Collection) ModelCodegenUtils.getShapes(container));
    Collection controls = ModelCodegenUtils.getControls(container);
    Collection presentationElements = ModelCodegenUtils.getNetworkElements(container);
    Collection<MarkupCollection> groups = (Collection) ModelCodegenUtils.getNetworkReferences(container);
    Collection levels = (Collection) CollectionUtils.streamByType(groups.stream()
            .flatMap(group -> group.getItems().stream()), Level.class).collect(Collectors.toList());
    // The order is scale (if present), controls, charts, shapes, then presentation elements. The
    // extra 1 in the capacity accounts for the scale. Shape creation, fonts and colors all follow
    // this order.
    List<AbstractGraphicalElement> animationShapes = new ArrayList<>(1 + shapes.size() + controls.size() + charts.size() + presentationElements.size());
    if (ModelCodegenUtils.hasRuntimeScale(container)) {
      animationShapes.add(((ActiveObjectClass) container).getScale());
    }
    animationShapes.addAll(controls);
    animationShapes.addAll(charts);
    animationShapes.addAll(shapes);
    animationShapes.addAll(presentationElements);
    int viewAreasIndex = 0;
    List<String> windowsViewAreaName = new ArrayList<>();
    // view areas
    code.append(viewAreasCommentStart);
    code.append(CodegenMessages.VIEW_AREAS_SECTION);
    for (ViewArea va : (List<ViewArea>) (List) container.getViewAreas()) {
      if (va.isExcludeFromBuild()) {
        continue;
      }
      // viewAreasIndex counts user view areas, the origin area and window view areas. The
      // registration method returns this count.
      viewAreasIndex++;
      code.append(viewAreaFieldStart);
      code.append(va.getName());
      code.append(" = new ViewArea( this, ");
      if (va.getTitle() != null && va.getTitle().trim().length() != 0) {
        code.append("\"");
        code.append(ModelUtilities.prepareUserTextForCodegen(va.getTitle()));
        code.append("\"");
      } else {
        code.append("null");
      }
      code.append(", ");
      // Math.round rounds half up to a long. For example, 10.5 becomes 11 and -10.5 becomes -10.
      code.append(Math.round(va.getX()));
      code.append(", ");
      code.append(Math.round(va.getY()));
      code.append(", ");
      code.append(Math.round(va.getWidth()));
      code.append(", ");
      code.append(Math.round(va.getHeight()));
      code.append(" );");
    }
    if (container instanceof ActiveObjectClass) {
      if (ModelCodegenUtils.isDefaultViewAreaOwner(container)) {
        viewAreasIndex++;
        windowsViewAreaName.add("_origin_VA");
        code.append(originViewAreaStart);
        code.append(CodegenMessages.ORIGIN_VIEW_AREA_TITLE);
        code.append("]\", 0, 0, ");
        code.append(model.getFrame().getWidth());
        code.append(", ");
        code.append(model.getFrame().getHeight());
        code.append(" );");
      }
      Rectangle2D.Double autoViewArea = null;
      for (Control window : (Collection<Control>) controls) {
        if (!(window instanceof Window3D)) {
          continue;
        }
        Window3D w = (Window3D) window;
        if (!w.isMakeDefaultViewArea()) {
          continue;
        }
        autoViewArea = ModelCodegenUtils.getWindowBounds(w, autoViewArea);
        // A window view area is generated only when both width and height are positive.
        // getWindowViewArea receives the previous result, so windows depend on the order in which
        // they are visited.
        if (!(autoViewArea.width <= 0.0) && !(autoViewArea.height <= 0.0)) {
          viewAreasIndex++;
          windowsViewAreaName.add("_" + w.getName() + "_VA");
          code.append(windowViewAreaAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(windowViewAreaFieldStart);
          code.append(w.getName());
          code.append("_VA = new ViewArea( this, \"[");
          code.append(w.getName());
          code.append("]\", ");
          code.append(autoViewArea.x);
          code.append(", ");
          code.append(autoViewArea.y);
          code.append(", ");
          code.append(autoViewArea.width);
          code.append(", ");
          code.append(autoViewArea.height);
          code.append(" );");
        }
      }
    }
    // register view areas within engine
    if (viewAreasIndex > 0) {
      code.append(viewAreasRegistrationStart);
      code.append(viewAreasMethodAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(viewAreasMethodStart);
      for (ViewArea va : (List<ViewArea>) (List) container.getViewAreas()) {
        if (va.isExcludeFromBuild()) {
          continue;
        }
        code.append(viewAreaRegistrationStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(va.getName()));
        code.append("\", this.");
        code.append(va.getName());
        code.append(" );");
      }
      for (String viewAreaName : windowsViewAreaName) {
        code.append(windowViewAreaRegistrationStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(viewAreaName));
        code.append("\", this.");
        code.append(viewAreaName);
        code.append(" );");
      }
      code.append(viewAreasMethodReturnStart);
      code.append(viewAreasIndex);
      code.append(viewAreasMethodEnd);
    }
    // fonts
    Map<Font, String> setOfFonts = new HashMap<>();
    for (AbstractGraphicalElement elem : animationShapes) {
      if (!(elem instanceof IFontCode)) {
        continue;
      }
      IFontCode fontElem = (IFontCode) elem;
      if (fontElem.getFont() != null) {
        Font usedFont = fontElem.getFont();
        String previousFontName = setOfFonts.get(usedFont);
        code.append(fontAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(fontFieldStart);
        code.append(elem.getName());
        code.append("_Font = ");
        // Fonts are shared by value through the map. The first element with a given Font gets a
        // new Font field, and later elements with an equal Font reuse that field. For example,
        // texts t1 and t2 with the same font produce _t1_Font = new Font(...) and _t2_Font =
        // _t1_Font. This relies on Font.equals and hashCode.
        if (previousFontName != null) {
          code.append(previousFontName);
        } else {
          code.append("new Font(\"");
          code.append(usedFont.getName());
          code.append("\", ");
          code.append(usedFont.getStyle());
          code.append(", ");
          code.append(usedFont.getSize());
          code.append(" )");
          // The stored name carries a leading underscore, so it matches the field written above
          // only because fontFieldStart supplies that underscore before elem.getName().
          setOfFonts.put(usedFont, "_" + elem.getName() + "_Font");
        }
        code.append(";");
      }
    }
    setOfFonts.clear();
    // Road networks get their color fields before the shape colors. They are not part of
    // animationShapes.
    for (RoadNetwork network : (Collection<RoadNetwork>) (Collection) ModelCodegenUtils.getRoadNetworks(container)) {
      if (network.isExcludeFromBuild()) {
        continue;
      }
      shapeCodeGen.appendColorField(network, "Road Background Color", network.getRoadBackgroundColor(), "RoadBackgroundColor");
      shapeCodeGen.appendColorField(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
              "LanesDelimitingLineColor");
      shapeCodeGen.appendColorField(network, "Directions Delimiting Line Style", network.getDirectionsDelimitingLineColor(),
              "DirectionsDelimitingLineColor");
    }
    // colors
    for (AbstractGraphicalElement shape : animationShapes) {
      // The interface checks are not exclusive: one shape may get a stroke, fill, line and text
      // color field. Light3D and the types after it end the iteration with continue, so such a
      // shape never reaches the Object3D check.
      if (shape instanceof IColorable) {
        IColorable st = (IColorable) shape;
        String initialValue = ModelCodegenUtils.getUnnamedColorCode(st);
        if (initialValue != null) {
          code.append(colorAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(colorFieldStart);
          code.append(ModelCodegenUtils.getColorCode(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof IFillableStatic) {
        IFillableStatic st = (IFillableStatic) shape;
        String initialValue = ModelCodegenUtils.getUnnamedFillColorCode(st);
        if (initialValue != null) {
          code.append(fillColorFieldStart);
          code.append(ModelCodegenUtils.getFillColorCode(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof ILineColorable) {
        ILineColorable st = (ILineColorable) shape;
        String initialValue = ModelCodegenUtils.getUnnamedLineColorCode(st);
        if (initialValue != null) {
          code.append(lineColorFieldStart);
          code.append(ModelCodegenUtils.getLineColorCode(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof ITextColorable) {
        ITextColorable st = (ITextColorable) shape;
        String initialValue = ModelCodegenUtils.getUnnamedTextColorCode(st);
        if (initialValue != null) {
          code.append(textColorFieldStart);
          code.append(ModelCodegenUtils.getTextColorCode(st));
          code.append(" = ");
          code.append(initialValue);
          code.append(";");
        }
      }
      if (shape instanceof Light3D) {
        Light3D lightShape = (Light3D) shape;
        shapeCodeGen.appendColorField(lightShape, "Diffuse Color", lightShape.getDiffuseColor(), "DiffuseColor");
        shapeCodeGen.appendColorField(lightShape, "Ambient Color", lightShape.getAmbientColor(), "AmbientColor");
        shapeCodeGen.appendColorField(lightShape, "Specular Color", lightShape.getSpecularColor(), "SpecularColor");
        continue;
      }
      if (shape instanceof AbstractChart) {
        AbstractChart chart = (AbstractChart) shape;
        shapeCodeGen.appendColorField(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
        shapeCodeGen.appendColorField(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
        continue;
      }
      if (shape instanceof Services) {
        Services services = (Services) shape;
        shapeCodeGen.appendPropertyColorField(services, "Service color", services.getServiceColor());
        if (shape instanceof ServiceWithLine) {
          ServiceWithLine serviceWithLine = (ServiceWithLine) services;
          shapeCodeGen.appendPropertyColorField(serviceWithLine, "Queue Color", serviceWithLine.getQueueColor());
          shapeCodeGen.appendPropertyColorField(serviceWithLine, "Reverse Queue Color", serviceWithLine.getReverseQueueColor());
        }
        continue;
      }
      if (shape instanceof OverheadCrane) {
        OverheadCrane crane = (OverheadCrane) shape;
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
        continue;
      }
      if (shape instanceof OverheadCraneBridge) {
        OverheadCraneBridge bridge = (OverheadCraneBridge) shape;
        shapeCodeGen.appendPropertyColorField(bridge, "CRANE_COLOR_PROP", bridge.getColor());
        continue;
      }
      if (shape instanceof Crane) {
        Crane crane = (Crane) shape;
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
        shapeCodeGen.appendPropertyColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
        continue;
      }
      if (shape instanceof Road) {
        Road road = (Road) shape;
        shapeCodeGen.appendColorField(road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor");
        continue;
      }
      if (shape instanceof QueueSerpentine) {
        QueueSerpentine serpentine = (QueueSerpentine) shape;
        shapeCodeGen.appendPropertyColorField(serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor());
        continue;
      }
      if (shape instanceof EscalatorGroup) {
        EscalatorGroup group = (EscalatorGroup) shape;
        shapeCodeGen.appendPropertyColorField(group, "Escalator Balustrade Color", group.getBalustradeColor());
        continue;
      }
      if (shape instanceof Object3D) {
        Object3D object3D = (Object3D) shape;
        // Custom colors are generated only for a non-empty color table. Each name is escaped as a
        // string.
        if (!object3D.getColorTable().isEmpty()) {
          code.append(customColorsFieldStart);
          code.append(shape.getName());
          code.append("_customColors_xjal = new Pair[] {");
          for (Object3DColorMapping colorMap : (List<Object3DColorMapping>) object3D.getColorTable()) {
            code.append(customColorStart);
            code.append(ModelUtilities.prepareUserTextForCodegen(colorMap.getName()));
            code.append("\", ");
            code.append(ModelCodegenUtils.getColorCode(Object3D.class, "3D Object Color Table", colorMap.getColor()));
            code.append(" ),");
          }
          code.append(customColorsFieldEnd);
        }
      }
    }
    int markersCount = outSourceMarks.size();
    // The offset must be taken before the shapes' text is appended. The generator records
    // source markers relative to its own string, and those markers are later moved by this amount.
    int instantiationPosBeforeDynamicProps = code.length();
    // The class body is built with an empty parameter list, because the experiment's own
    // parameters are emitted separately.
    code.append(ShapeCodeGenerator.create(lineSeparator).generateShapesCode(container, superClass, (Collection) shapes, (Collection) controls,
            (Collection) charts, (Collection) presentationElements, (Collection) animationShapes, (Collection) groups, (Collection) noParameters,
            (List) outSourceMarks, null));
    // Only markers added at or after index markersCount belong to the appended class body. Those
    // markers are shifted by the length the code had before the append; earlier markers already
    // hold absolute positions.
    ModelCodegenUtils.shiftMarkerPositions(outSourceMarks, markersCount, instantiationPosBeforeDynamicProps);
    Map<CodePlacement, Counter> injectionOffsets = new EnumMap<>(CodePlacement.class);
    for (CodePlacement value : CodePlacement.values()) {
      injectionOffsets.put(value, new Counter());
    }
    // shapes that have dynamic properties
    Set<AbstractGraphicalElement> nastyShapes = new HashSet<>();
    // Levels alone are enough to enter this block, even when there are no animation shapes.
    if (!animationShapes.isEmpty() || !levels.isEmpty()) {
      int camerasCount = 0;
      for (AbstractGraphicalElement shape : animationShapes) {
        if (shape instanceof Camera3D) {
          camerasCount++;
        }
        String shapeName = ModelCodegenUtils.getShapeClassNameWithHolder(shape, paramHolder);
        boolean isReplicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape);
        tracker.startBlock();
        code.append(dynamicParamsCommentStart);
        code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
        code.append(dynamicParamsCommentEnd);
        code.append(dynamicParamsAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(dynamicParamsMethodStart);
        code.append(shape.getName());
        code.append("_SetDynamicParams_xjal( ");
        code.append(shapeName);
        code.append(" shape");
        // Replicated shapes receive the copy index as an extra argument, and so do their color
        // methods below.
        if (isReplicated) {
          code.append(", int index");
        }
        code.append(" ) {");
        shapeCodeGen.appendDynamicPropertySetters(shape, true);
        code.append(dynamicParamsMethodEnd);
        // A shape whose dynamic-setter block was actually used is recorded in nastyShapes. That
        // set later decides how the shape is created and whether its replicated form refreshes
        // dynamic parameters.
        if (tracker.endBlock()) {
          nastyShapes.add(shape);
        }
        if (shape instanceof TimeColorChart) {
          code.append(colorRightHandSideAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(colorRightHandSideMethodStart);
          code.append(shape.getName());
          code.append("_ColorRightHandSide( int _index");
          code.append(isReplicated ? ", int index" : "");
          code.append(colorRightHandSideSwitchStart);
          int colorIndex = 0;
          // Color mappings become switch cases 0 to n-1 in list order. The count n is returned
          // after them.
          for (ColorMapping mapping : (List<ColorMapping>) ((TimeColorChart) shape).getColorConditionExpressions()) {
            code.append(colorCaseStart);
            code.append(colorIndex++);
            code.append(colorCaseReturn);
            tracker.beginPlace(mapping, "Item Expression");
            code.append(colorExpressionStart);
            code.append(mapping.getExpression().getCode());
            code.append(" ");
            tracker.endPlace();
            code.append(colorCaseEnd);
          }
          code.append(colorRightHandSideCountStart);
          code.append(colorIndex);
          code.append(colorRightHandSideMethodEnd);
        }
        if (!isReplicated) {
          code.append(shapeFieldStart);
          code.append(shapeName);
          code.append(" ");
          code.append(ModelCodegenUtils.getShapeName(shape));
          code.append(";");
          continue;
        }
        // Replicated embedded-object presentations become a ShapeAgentPopulationGroup and take the
        // agent as an argument. Other replicated shapes become ReplicatedShape of their type and
        // get a replication-count method.
        boolean agentArray = shape instanceof EmbeddedObjectPresentation;
        code.append(replicatedShapeStart);
        if (shape instanceof EmbeddedObjectPresentation
                && ((EmbeddedObjectPresentation) shape).getVisibleCode() != null) {
          code.append(visibleCodeCommentStart);
          code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
          code.append(visibleCodeCommentEnd);
          code.append(visibleCodeAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(visibleCodeMethodStart);
          code.append(shape.getName());
          code.append(visibleCodeMethodBody);
          tracker.beginPlace(shape, "Visible Code");
          code.append(visibleCodeStart);
          code.append(((IVisibleCode) shape).getVisibleCode());
          code.append(" ");
          tracker.endPlace();
          code.append(visibleCodeMethodEnd);
        }
        code.append(createShapeCommentStart);
        code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
        code.append(createShapeCommentEnd);
        code.append(createShapeAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(createShapeMethodStart);
        code.append(shapeName);
        code.append(" _");
        code.append(shape.getName());
        code.append("_createShapeWithStaticProperties_xjal( ");
        if (agentArray) {
          code.append("final Agent _a, ");
        }
        code.append("final int _index ) {");
        shapeCodeGen.appendShapeCreation(container, paramHolder, shape, "shape", true, false, "_index");
        // Replicated controls get their default value here, at creation of each copy, because the
        // setup loop skips them.
        if (shape instanceof Control) {
          tracker.startBlock();
          Control control = (Control) shape;
          String controlObject = "shape";
          if (control instanceof IDefaultValueCode
                  && ((IDefaultValueCode) control).getDefaultValueCode() != null
                  && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
                  || CodegenUtil.hasDefaultValue((Object) control)) {
            tracker.markBlockUsed();
            code.append(controlDefaultValueStart);
            code.append(controlObject);
            code.append(".setValueToDefault();");
          }
          tracker.endBlock();
        }
        code.append(createShapeMethodEnd);
        if (!agentArray) {
          code.append(replicationCodeCommentStart);
          code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
          code.append(replicationCodeCommentEnd);
          code.append(replicationCodeAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(replicationCodeMethodStart);
          code.append(shape.getName());
          code.append(replicationCodeMethodBody);
          tracker.beginPlace(shape, "ReplicationCode");
          code.append(replicationCodeStart);
          code.append(((IReplicatable) shape).getReplicationCode().getCode());
          code.append(" ");
          tracker.endPlace();
          code.append(replicationCodeMethodEnd);
        }
        code.append(replicatedShapeFieldStart);
        if (agentArray) {
          code.append(ShapeAgentPopulationGroup.class.getSimpleName());
        } else {
          code.append("ReplicatedShape<");
          code.append(shapeName);
          code.append(">");
        }
        code.append(" ");
        code.append(ModelCodegenUtils.getShapeName(shape));
        code.append(";");
      }
      for (MarkupCollection group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          code.append(groupItemFieldStart);
          code.append(item.getEngineShapeClassName());
          code.append(" ");
          code.append(item.getName());
          code.append(";");
        }
        // The group array field and its accessor exist only for groups with at least one item.
        if (anyItem) {
          code.append(groupArrayFieldStart);
          code.append(group.getCloseMarker());
          code.append("[] _");
          code.append(group.getOpenMarker());
          code.append(groupArrayFieldMiddle);
          code.append(group.getCloseMarker());
          code.append("[] ");
          code.append(group.getOpenMarker());
          code.append(groupArrayAccessorBody);
          code.append(group.getOpenMarker());
          code.append(groupArrayAccessorEnd);
        }
      }
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          if (mr.isExcludeFromBuild()) {
            continue;
          }
          code.append(multiRegionFieldStart);
          code.append(mr.getName());
          code.append(multiRegionMethodStart);
          code.append(mr.getName());
          code.append(multiRegionConstructorStart);
          code.append(ModelUtilities.prepareUserTextForCodegen(mr.getTitle()));
          code.append("\"");
          shapeCodeGen.appendRegionList(mr.getRegions(), true, false);
          code.append(multiRegionMethodEnd);
        }
      }
      // placeholder methods for every injection point
      for (CodePlacement injectionType : CodePlacement.values()) {
        int shapesInPlaceholder = 0;
        code.append(placeholderAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(placeholderMethodStart);
        code.append(injectionType.getEngineConstant());
        // Each injection point starts numbering its placeholder methods at 0. The post-increment
        // leaves the Counter equal to the number of methods emitted so far, which is exactly how
        // many calls the call loops generate.
        code.append(injectionOffsets.get(injectionType).value++);
        code.append("_xjal() {");
        // cameras are created first
        if (injectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
          // Cameras are emitted first and count toward the first placeholder method's limit of
          // shapes.
          for (AbstractGraphicalElement shape : animationShapes) {
            if (!(shape instanceof Camera3D)) {
              continue;
            }
            shapesInPlaceholder++;
            shapeCodeGen.appendShapeCreation(container, paramHolder, shape, ModelCodegenUtils.getShapeName(shape), false, nastyShapes.contains(shape), "0");
          }
        }
        if (injectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          animationShapes.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
            if (path.isSpeedLimit()) {
              code.append(pathSpeedLimitStart);
              tracker.beginPlace(path, "SPEED_LIMIT_VALUE");
              code.append(pathSpeedLimitValueStart);
              code.append(path.getSpeedLimitValue().getCode());
              tracker.endPlace();
              code.append(pathSpeedLimitValueEnd);
              code.append(path.getName());
              code.append(pathSpeedLimitEnd);
            }
            // The transporter limit is emitted only when enabled and the code value is not the
            // empty string.
            if (path.isLimitNumberOfTransporters() && !"".equals(path.getLimitNumberOfTransportersCodeValue())) {
              code.append(pathTransportersLimitStart);
              tracker.beginPlace(path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
              code.append(pathTransportersLimitValueStart);
              code.append(path.getLimitNumberOfTransportersCodeValue());
              code.append(" ");
              tracker.endPlace();
              code.append(pathTransportersLimitValueEnd);
              code.append(path.getName());
              code.append(pathTransportersLimitEnd);
            }
            if (path.getBidirectionalCodeValue() != null && !"".equals(path.getBidirectionalCodeValue())) {
              code.append(pathBidirectionalStart);
              tracker.beginPlace(path, "Path bidirectional code value");
              code.append(pathBidirectionalValueStart);
              code.append(path.getBidirectionalCodeValue());
              code.append(" ");
              tracker.endPlace();
              code.append(pathBidirectionalValueEnd);
              code.append(path.getName());
              code.append(pathBidirectionalEnd);
            }
          });
        }
        // first pass generates everything except nodes, second pass generates nodes
        boolean transportation = false;
        // transportation is true in phase 0 and false in phase 1. Phase 0 therefore skips every
        // node-like shape and phase 1 skips every other shape. As a result, all nodes are created
        // after the shapes they connect, within the same placeholder sequence.
        for (int phase = 0; phase < 2; phase++) {
          transportation = !transportation;
          for (AbstractGraphicalElement shape : animationShapes) {
            // Cameras were already created at the top of the BEFORE_PARAMETERS placeholder. GIS
            // maps are created in the class-init and setup blocks. Both are excluded here so they
            // are not created twice.
            if (shape instanceof Camera3D || shape instanceof GISMap) {
              continue;
            }
            switch (injectionType) {
              case BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR:
              case AFTER_PARAMETERS_IN_CREATE_METHOD: {
                boolean containerLike = shape instanceof AbstractChart || shape instanceof Group
                        || shape instanceof IMaterialElement || shape instanceof Crane || shape instanceof Lift
                        || shape instanceof EmbeddedObjectPresentation || shape instanceof EscalatorGroup
                        || shape instanceof Escalator || shape instanceof RoadStopline
                        || shape instanceof RailStopline || shape instanceof OverheadCrane
                        || shape instanceof OverheadCraneBridge;
                boolean node = shape instanceof IConnectableNode || shape instanceof Services
                        || shape instanceof RailroadSwitch || shape instanceof GISRoute
                        || shape instanceof RoadJunction || shape instanceof AbstractConveyorNode;
                // When the injection point is BEFORE_PARAMETERS, container-like shapes are
                // skipped, so they are created only in AFTER_PARAMETERS. Plain shapes go the other
                // way. The second half of the test applies the node/non-node split of the current
                // phase.
                if ((injectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) == containerLike
                        || transportation == node) {
                  continue;
                }
                // split code into several methods (at most 100 shapes each)
                if (++shapesInPlaceholder >= 100) {
                  shapesInPlaceholder = 0;
                  code.append(placeholderSplitStart);
                  code.append(placeholderSplitAnnotationPrefix);
                  code.append("@MireMexInternalCodegenAPI");
                  code.append(placeholderSplitMethodStart);
                  code.append(injectionType.getEngineConstant());
                  // The counter for this injection point advances once per emitted method header.
                  // The call loops that run later emit calls with suffixes 0 to value-1, so every
                  // header written here must go through this counter.
                  code.append(injectionOffsets.get(injectionType).value++);
                  code.append("_xjal() {");
                }
                String shapeType = ModelCodegenUtils.getShapeConstant(shape);
                boolean isReplicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape);
                // Non-replicated shapes are wrapped in a block except in the constructor
                // placeholder. A shape hidden by default is made invisible right after creation.
                if (!isReplicated) {
                  if (injectionType != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    code.append(shapeCreationBlockStart);
                  }
                  shapeCodeGen.appendShapeCreation(container, paramHolder, shape, ModelCodegenUtils.getShapeName(shape), false,
                          nastyShapes.contains(shape), "0");
                  if (injectionType != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    code.append(shapeCreationBlockEnd);
                  }
                  if (ModelCodegenUtils.isHiddenAtRuntime(shape)) {
                    code.append(hiddenShapeStart);
                    code.append(shape.getName());
                    code.append(".setVisible( false );");
                  }
                } else if (shape instanceof EmbeddedObjectPresentation) {
                  EmbeddedObjectPresentation embeddedObjPres = (EmbeddedObjectPresentation) shape;
                  code.append(agentPopulationGroupStart);
                  code.append(shape.getName());
                  code.append(" = new ");
                  code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                  code.append("(this, ");
                  code.append(ModelCodegenUtils.getDrawModeCode((AbstractAnimationLayerElement) (Object) embeddedObjPres));
                  code.append(", ");
                  code.append(embeddedObjPres.isPublicFlag());
                  code.append(", ");
                  code.append(embeddedObjPres.getOwner().getName());
                  code.append(") {");
                  if (embeddedObjPres.getVisibleCode() != null) {
                    code.append(agentPopulationVisibleStart);
                    code.append(shape.getName());
                    code.append(agentPopulationVisibleEnd);
                  }
                } else {
                  code.append(replicatedShapeCreationStart);
                  code.append(shape.getName());
                  code.append(" = new ReplicatedShape<");
                  code.append(shapeType);
                  code.append(replicatedShapeTypeEnd);
                  code.append(shapeType);
                  code.append(replicatedShapeGetStart);
                  code.append(shapeType);
                  code.append(replicatedShapeSizeStart);
                  code.append(shape.getName());
                  code.append(replicatedShapeSizeEnd);
                }
                if (isReplicated) {
                  code.append(createShapeOverrideStart);
                  code.append(shapeType);
                  code.append(" createShapeWithStaticProperties_xjal( ");
                  if (agentArray(shape)) {
                    code.append("final Agent _a, ");
                  }
                  code.append("int index ) {");
                  code.append(createShapeOverrideBodyStart);
                  code.append(shapeType);
                  code.append(" _e = _");
                  code.append(shape.getName());
                  code.append("_createShapeWithStaticProperties_xjal( ");
                  if (agentArray(shape)) {
                    code.append("_a, ");
                  }
                  code.append("index );");
                  if (ModelCodegenUtils.isHiddenAtRuntime(shape)) {
                    code.append(createShapeOverrideHidden);
                  }
                  code.append(createShapeOverrideReturn);
                  // The refresh of dynamic parameters is added only for shapes recorded in
                  // nastyShapes.
                  if (nastyShapes.contains(shape)) {
                    code.append(updateDynamicParamsStart);
                    code.append(shapeType);
                    code.append(updateDynamicParamsMiddle);
                    code.append(shape.getName());
                    code.append(updateDynamicParamsEnd);
                  }
                  tracker.insertCodePlace(shape, 3, true, false);
                  code.append(replicatedShapeCreationEnd);
                }
                continue;
              }
              // Embedded-object presentations are bound only when their owner is not replicated.
              // This injection point never advances the split counter, so it always produces one
              // method.
              case BEFORE_START_AFTER_CREATE:
                if (shape instanceof EmbeddedObjectPresentation) {
                  EmbeddedObject owner = ((EmbeddedObjectPresentation) shape).getOwner();
                  if (!ModelUtilities.isReplicated(owner)) {
                    code.append(embeddedObjectBindingStart);
                    code.append(shape.getName());
                    code.append(".setEmbeddedObject_xjal( ");
                    code.append(owner.getName());
                    code.append(" );");
                  }
                }
                continue;
              default:
                throw new RuntimeException("Unsupported placeholder: " + injectionType);
            }
          }
        }
        code.append(placeholderMethodEnd);
      }
      code.append(placeholdersEnd);
      if (container instanceof ActiveObjectClass) {
        CodePlacement injectionType = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append(classInitCommentStart);
        code.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
        code.append(classInitMethodStart);
        String typeName = injectionType.getEngineConstant();
        if (injectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
          for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
            if (gisMapShape instanceof GISMap) {
              SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
              // GIS maps are created here, not in the placeholder methods. Search bounds are
              // locked right after creation when requested.
              shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, ModelCodegenUtils.getShapeName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
              if (searchParams.isLockSearchBounds()) {
                code.append(searchBoundsInClassInit);
                code.append(gisMapShape.getName());
                code.append(".setSearchBounds( ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
                code.append(", ");
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
                code.append(" );");
              }
            }
          }
          for (MarkupCollection group : groups) {
            boolean anyItem = false;
            for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
              anyItem = true;
              if (item instanceof GISNetwork) {
                code.append(gisNetworkInClassInit);
                code.append(item.getName());
                code.append(" = new ");
                code.append(item.getEngineShapeClassName());
                code.append("(");
                code.append(item.getParent().getName());
                code.append(", \"");
                code.append(item.getName());
                code.append("\", ");
                code.append(item.isShowAtRuntime());
                code.append(");");
                continue;
              }
              if (item instanceof RoadNetwork) {
                RoadNetwork network = (RoadNetwork) item;
                code.append(roadNetworkInClassInit);
                code.append(item.getName());
                code.append(" = new ");
                code.append(item.getEngineShapeClassName());
                code.append("(this, \"");
                code.append(item.getName());
                code.append("\", ");
                code.append(ModelCodegenUtils.getDrawModeCode(item));
                code.append(", ");
                code.append(item.isPublicFlag());
                code.append(", ");
                code.append(item.isShowAtRuntime());
                code.append(", ");
                code.append(network.getDrivingDirection().getEngineConstant());
                code.append(", ");
                code.append(ModelCodegenUtils.doubleLiteral(network.getLaneWidth()));
                code.append(", ");
                code.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(network, "Road Background Color", network.getRoadBackgroundColor(),
                        network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
                code.append(", ");
                code.append(ModelCodegenUtils.getNamedColorCode(network, "Lanes Delimiting Line Color",
                        network.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
                code.append(", ");
                code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
                code.append(", ");
                code.append(ModelCodegenUtils.getNamedColorCode(network, "Directions Delimiting Line Style",
                        network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
                code.append(", ");
                code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
                code.append(", ");
                code.append(network.isSignalStateAnimationVisible());
                code.append(");");
                continue;
              }
              double z = 0.0;
              if (item instanceof Level) {
                z = ((Level) item).getZ();
              } else if (item instanceof Network) {
                z = ((Network) item).getZ();
              } else if (item instanceof ConveyorNetwork) {
                z = ((ConveyorNetwork) item).getZ();
              }
              code.append(layerElementInClassInit);
              code.append(item.getName());
              code.append(" = new ");
              code.append(item.getEngineShapeClassName());
              code.append("(this, \"");
              code.append(item.getName());
              code.append("\", ");
              code.append(ModelCodegenUtils.getDrawModeCode(item));
              code.append(", ");
              code.append(z);
              code.append(", ");
              code.append(item.isPublicFlag());
              code.append(", ");
              code.append(item.isShowAtRuntime());
              code.append(");  \t\t\t");
            }
            if (anyItem) {
              code.append(groupArrayInClassInit);
              code.append(group.getOpenMarker());
              code.append("_xjal = ");
              // The last flag tells the initializer whether this class has a superclass.
              ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
              code.append(";");
            }
          }
        }
        int lenPlaceholders = injectionOffsets.get(injectionType).value;
        // One call is generated per placeholder method recorded for this injection point, with
        // suffixes 0 to value-1.
        for (int i = 0; i < lenPlaceholders; i++) {
          code.append(placeholderCallInClassInit);
          code.append(typeName);
          code.append(i);
          code.append("_xjal();");
        }
        if (injectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          Iterator groupIterator = groups.iterator();
          while (groupIterator.hasNext()) {
            for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next()).getItems()) {
              code.append(itemInitInClassInit);
              code.append(item.getName());
              code.append("_xjal();");
            }
          }
          for (Level level : (Collection<Level>) levels) {
            code.append(levelInitInClassInit);
            code.append(level.getName());
            code.append(".initialize();");
          }
          CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()),
                  GISNetwork.class).forEach(gisNetwork -> {
            code.append(gisNetworkInitInClassInit);
            code.append(gisNetwork.getName());
            code.append(".initialize();");
          });
          if (gisMap != null) {
            for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
              code.append(multiRegionInitInClassInit);
              code.append(mr.getName());
              code.append(" = _");
              code.append(mr.getName());
              code.append("_xjal();");
            }
          }
        }
        if (injectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
          boolean parametersAdded;
          if (superClass == null) {
            code.append(presentationSetupInClassInit);
            code.append(container.getName());
            code.append(".this, true, 0, 0, 0, 0 ");
            parametersAdded = true;
          } else {
            code.append(superPresentationSetupInClassInit);
            parametersAdded = true;
          }
          for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container)) {
            if (parametersAdded) {
              code.append(", ");
            }
            code.append(ModelCodegenUtils.getShapeName(shape));
            parametersAdded = true;
          }
          if (ModelCodegenUtils.isWindow3DCompatible(container, animationShapes)) {
            if (parametersAdded) {
              code.append(", ");
            }
            code.append(defaultLightStartInClassInit);
            code.append(defaultLightFactoryInClassInit);
            code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
            code.append("( null, false, true )");
          }
          code.append(" );");
          if (container instanceof ActiveObjectClass) {
            ActiveObjectClass aoClass = (ActiveObjectClass) container;
            if (aoClass.getSceneBackgroundColor() != null) {
              code.append(sceneBackgroundInClassInit);
              code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color",
                      aoClass.getSceneBackgroundColor()));
              code.append(" );");
            }
            if (aoClass.getSceneGridColor() != null) {
              code.append(sceneGridInClassInit);
              code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
              code.append(" );");
            }
            Point defCameraLoc = null;
            for (Control window : (Collection<Control>) controls) {
              if (!(window instanceof Window3D)) {
                continue;
              }
              Window3D windowElement = (Window3D) window;
              code.append(cameraSetupInClassInit);
              code.append(windowElement.getName());
              code.append(".setCamera( ");
              if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
                code.append(windowElement.getCamera().getName());
                code.append(", ");
                code.append(windowElement.isFollowCamera());
              } else {
                // The default camera location is computed at most once and shared by all windows
                // without their own camera.
                if (defCameraLoc == null) {
                  defCameraLoc = ModelCodegenUtils.getCenterOfAnimation(aoClass);
                }
                code.append("new Camera3D( ");
                code.append(defCameraLoc.x);
                code.append(", ");
                // The default camera sits 300 below the default location's y and 300 high, with
                // angles of π/4 and -π/2 radians.
                code.append(defCameraLoc.y + 300);
                code.append(", 300, ");
                code.append(0.7853981633974483);
                code.append(", ");
                code.append(-1.5707963267948966);
                code.append(" ), false");
              }
              code.append(" );");
            }
          }
        }
        code.append(classInitMethodEnd);
      }
      // register cameras
      if (camerasCount > 0) {
        // camerasCount was counted over the same animationShapes, so the returned count matches
        // the registrations.
        code.append(camerasRegistrationStart);
        code.append(camerasMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(camerasMethodStart);
        for (AbstractGraphicalElement shape : animationShapes) {
          if (!(shape instanceof Camera3D)) {
            continue;
          }
          code.append(cameraRegistrationStart);
          code.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getShapeName(shape)));
          code.append("\", this.");
          code.append(ModelCodegenUtils.getShapeName(shape));
          code.append(" );");
        }
        code.append(camerasMethodReturnStart);
        code.append(camerasCount);
        code.append(camerasMethodEnd);
      }
    }
    if (superClass == null) {
      code.append(rootClassBodyEnd);
    }
    code.append(startUpCommentStart);
    code.append(startUpAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(startUpMethod);
    code.append(staticPropertiesAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(staticPropertiesMethodStart);
    tracker.startBlock();
    code.append(databaseElementsLoadStart);
    // This load section fills the non-final table-function, schedule and distribution fields left
    // unassigned earlier. Any element emitted without inline data must have a matching branch
    // here.
    for (TableFunction func : tableFunctions) {
      if (func.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        code.append(tableFunctionLoadStart);
        code.append(func.getName());
        code.append(tableFunctionLoadCondition);
        code.append(func.getName());
        code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
        code.append(CodegenSqlGenerator.generateInternalQuery(func.getValuesQuery()));
        code.append(tableFunctionLoadBuildStart);
        code.append(func.getInterpolationMethod().getEngineConstant());
        code.append(", ");
        code.append(func.getApproximationOrder());
        code.append(", ");
        code.append(func.getOutOfRangeBehaviour().getEngineConstant());
        code.append(tableFunctionLoadCustomValueStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(func.getOutOfRangeCustomValue()));
        code.append(tableFunctionLoadEnd);
      }
    }
    for (Schedule schedule : (List<Schedule>) ModelUtilities.filterIgnored(container.getSchedules())) {
      if (schedule.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        code.append(scheduleLoadStart);
        code.append(schedule.getName());
        code.append(scheduleLoadQueryStart);
        code.append(CodegenSqlGenerator.generateInternalQuery(schedule.getIntervalsQuery()));
        code.append(scheduleLoadQueryEnd);
        code.append(schedule.getName());
        code.append(scheduleLoadValueTypeStart);
        code.append(schedule.getValueType().getEngineConstant());
        code.append(scheduleLoadSundayStart);
        code.append(schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
        code.append(scheduleLoadDaysStart);
        code.append(schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
        code.append(scheduleLoadRepeatTimeStart);
        code.append(schedule.getRepeatTime());
        code.append(scheduleLoadIntervalsStart);
        code.append(schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes);
        code.append(scheduleLoadTimeUnitsStart);
        code.append(schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits);
        code.append(scheduleLoadMillisecondsStart);
        code.append(schedule.getTimeUnitsInterval().getMilliseconds());
        code.append(scheduleLoadEnd);
      }
    }
    for (CustomDistribution distr : customDistributions) {
      if (distr.isLoadFromDatabase()) {
        tracker.markBlockUsed();
        // The generated code loads a distribution only while its field is still null, so repeated
        // calls do not replace an instance that has already been built.
        code.append(distributionLoadStart);
        code.append(distr.getName());
        code.append(" == null) {");
        // Non-static distributions are bound to this owner. Static ones are built without an
        // owner.
        String objInstanceCode = distr.isStaticModificator() ? "" : ".setOwner(this)";
        if (distr.getType() == CustomDistributionTypeEnum.OPTIONS) {
          code.append(optionsDistributionLoadStart);
          code.append(distr.getName());
          code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
          code.append(CodegenSqlGenerator.generateInternalQuery(distr));
          code.append(")");
          code.append(objInstanceCode);
          code.append(".buildCustomDistributionOfOptions(");
          code.append(distr.getOptionsList() != null ? distr.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED");
          code.append(".class);");
        } else {
          code.append(numericDistributionLoadStart);
          code.append(distr.getName());
          code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
          code.append(CodegenSqlGenerator.generateInternalQuery(distr));
          code.append(")");
          code.append(objInstanceCode);
          code.append(numericDistributionBuildStart);
          code.append(distr.getDefinitionType().name());
          code.append("\", ");
          code.append(distr.getInterpolationMethod().getEngineConstant());
          code.append(numericDistributionBuildEnd);
        }
        code.append(distributionLoadEnd);
      }
    }
    code.append(databaseElementsLoadEnd);
    tracker.endBlock();
    code.append(frameWidthStart);
    code.append(Math.round(model.getFrame().getWidth()));
    code.append(frameHeightStart);
    code.append(Math.round(model.getFrame().getHeight()));
    code.append(frameEnd);
    code.append(destroyAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(destroyMethodStart);
    tracker.startBlock();
    code.append(destroyCommentStart);
    code.append(CodegenMessages.DESTROY_SECTION);
    for (Database db : (List<Database>) experiment.getDatabases()) {
      if (db.isExcludeFromBuild()) {
        continue;
      }
      tracker.markBlockUsed();
      code.append(databaseDestroyStart);
      code.append(db.getName());
      code.append(".destroy();");
    }
    for (TextFile file : (List<TextFile>) experiment.getTextFiles()) {
      if (file.isExcludeFromBuild()) {
        continue;
      }
      tracker.markBlockUsed();
      code.append(textFileCloseStart);
      code.append(file.getName());
      code.append(".close();");
    }
    for (ExcelFile file : (List<ExcelFile>) experiment.getExcelFiles()) {
      // Excel files are written on destroy only when that option is set. Databases are destroyed
      // and text files closed unconditionally.
      if (!file.isExcludeFromBuild() && file.isSaveOnDispose()) {
        tracker.markBlockUsed();
        code.append(excelFileWriteStart);
        code.append(file.getName());
        code.append(".writeFile();");
      }
    }
    for (AbstractGraphicalElement shape : animationShapes) {
      if (shape instanceof IEngineDestroyableClass) {
        tracker.markBlockUsed();
        code.append(shapeDestroyStart);
        code.append(shape.getName());
        code.append(".");
        code.append(((IEngineDestroyableClass) shape).getEngineDestroyMethodName());
        code.append("();");
      }
    }
    tracker.endBlock();
    if (!dataSets.isEmpty()) {
      code.append(dataDestroyCommentStart);
      code.append(CodegenMessages.DATA_ELEMENTS_SECTION);
    }
    if (container instanceof ActiveObjectClass && ((ActiveObjectClass) container).isAutocreate()) {
      for (DynamicVariable var : (Collection<DynamicVariable>) ((ActiveObjectClass) container).getDynamicVariables()) {
        if (var.isExcludeFromBuild()) {
          continue;
        }
        if (var.isArray()) {
          ModelCodegenUtils.getFlattenedSize(var);
          code.append(dataSetArrayDestroyStart);
          code.append(var.getName());
          code.append(dataSetArrayDestroyEnd);
          continue;
        }
        code.append(dataSetDestroyStart);
        code.append(var.getName());
        code.append(".destroyUpdater_xjal();");
      }
    }
    Iterator destroyIterator = new FilteredIterator<>(charts, IDatasetExpressions.class);
    while (destroyIterator.hasNext()) {
      for (ColoredExpression expr : (List<ColoredExpression>) ((IDatasetExpressions) destroyIterator.next()).getDatasetExpressions()) {
        if (!expr.isExpression2()) {
          continue;
        }
        code.append(chartDataSetDestroyStart);
        code.append(ModelCodegenUtils.getDatasetVariableName(expr));
        code.append(".destroyUpdater_xjal();");
      }
    }
    for (AbstractDataElement dataItem : (List<AbstractDataElement>) dataSets) {
      code.append(dataElementDestroyStart);
      code.append(dataItem.getName());
      code.append(".destroyUpdater_xjal();");
    }
    // statements to add series for logging
    for (Iterator logIterator = new JointCollection(new Collection[]{dataSets, charts}).iterator(); logIterator.hasNext();) {
      IDataUpdatingElement dataItem = (IDataUpdatingElement) logIterator.next();
      // Only elements with logging enabled are handled. Statistics, histograms and data sets are
      // logged by name, and charts log each expression data set.
      if (!dataItem.isLogging()) {
        continue;
      }
      if (!(dataItem instanceof Statistics) && !(dataItem instanceof HistogramData)
              && !(dataItem instanceof DataSet)) {
        if (dataItem instanceof IDatasetExpressions) {
          IDatasetExpressions chart = (IDatasetExpressions) dataItem;
          int valueNumber = 1;
          for (ColoredExpression expr : (List<ColoredExpression>) chart.getDatasetExpressions()) {
            if (!expr.isExpression2()) {
              continue;
            }
            String expressionName = expr.getTitle();
            // A blank title becomes Value_N, where N counts only logged expressions. For example,
            // titles "" and "Load" on a chart named c give "c : Value_1" and "c : Load".
            if (expressionName.trim().isEmpty()) {
              expressionName = "Value_" + valueNumber;
            }
            code.append(chartLogStart);
            code.append(ModelCodegenUtils.getDatasetVariableName(expr));
            code.append(", \"");
            code.append(dataItem.getName());
            code.append(" : ");
            code.append(ModelUtilities.prepareUserTextForCodegen(expressionName));
            code.append("\" );");
            valueNumber++;
          }
        }
        continue;
      }
      code.append(dataLogStart);
      code.append(dataItem.getName());
      code.append(", \"");
      code.append(dataItem.getName());
      code.append("\" );");
    }
    code.append(destroyMethodEnd);
    if (experiment.getAdditionalCode() != null) {
      code.append(additionalCodeCommentStart);
      code.append(CodegenMessages.ADDITIONAL_CODE_BEGIN);
      tracker.beginPlace(experiment, "Additional Code");
      code.append(additionalCodeStart);
      code.append(experiment.getAdditionalCode());
      code.append(" ");
      tracker.endPlace();
      code.append(additionalCodeCommentEnd);
      code.append(CodegenMessages.ADDITIONAL_CODE_END);
      code.append(additionalCodeEnd);
    }
    // The main method is generated when bit 4 or bit 8 is set and bit 1 is clear.
    if (((flags & 4L) == 4L || (flags & 8L) == 8L) && (flags & 1L) == 0L) {
      code.append(mainMethodCommentStart);
      code.append(mainMethodAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(mainMethodStart);
      code.append(experiment.getName());
      code.append(".class );");
      code.append(mainExperimentDeclStart);
      code.append(experiment.getName());
      code.append(" ex = new ");
      code.append(experiment.getName());
      code.append(mainExperimentDeclEnd);
      code.append(mainMethodEnd);
    }
    tracker.insertCodePlace(experiment, 1, true, false);
    // The snapshot reset method is generated when bit 4 or bit 8 is set. It recreates every
    // collection that is not saved in snapshots.
    if ((flags & 4L) == 4L || (flags & 8L) == 8L) {
      tracker.startBlock();
      code.append(snapshotResetCommentStart);
      code.append(snapshotResetAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(snapshotResetMethodStart);
      for (CollectionVariable var : collectionVariables) {
        if (!var.isSaveInSnapshot()) {
          tracker.markBlockUsed();
          code.append(collectionResetStart);
          code.append(var.getName());
          code.append(" = new ");
          code.append(var.getCollectionClass());
          ModelCodegenUtils.appendCollectionTypeParameters(code, var);
          code.append("();");
        }
      }
      code.append(snapshotResetMethodEnd);
      tracker.endBlock();
    }
    code.append(setupEngineCommentStart);
    code.append(setupEngineCommentEnd);
    code.append(setupEngineAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(setupEngineMethodStart);
    // An unknown generation type stops code generation with IllegalStateException.
    switch (experiment.getRandomNumberGenerationType()) {
      case randomSeed: {
        code.append(randomSeedStatement);
        break;
      }
      case fixedSeed: {
        code.append(fixedSeedStart);
        code.append(experiment.getSeedValue());
        code.append(" );");
        break;
      }
      case customGenerator: {
        code.append(customGeneratorStart);
        tracker.beginPlace(experiment, "Custom Generator Code");
        code.append(customGeneratorCodeStart);
        code.append(experiment.getCustomGeneratorCode());
        code.append(" ");
        tracker.endPlace();
        code.append(customGeneratorEnd);
        break;
      }
      default:
        throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
    }
    code.append(parallelEvaluationsStart);
    if (!experiment.isAllowParallelEvaluations()) {
      code.append(sequentialEvaluationsStart);
      code.append(experiment.getName());
      code.append(sequentialEvaluationsEnd);
    }
    if (experiment.getActiveObjectClass() != null) {
      tracker.startBlock();
      code.append(parametersCommentStart);
      code.append(CodegenMessages.ROOT_PARAMETERS_SECTION);
      for (Parameter param : (List<Parameter>) experiment.getActiveObjectClass().getParameters()) {
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          tracker.markBlockUsed();
          code.append(parameterFieldStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(param.getName());
          code.append(";");
        }
      }
      code.append(parametersBlockEnd);
      tracker.endBlock();
    }
    code.append(setupEngineMethodEnd);
    code.append(CodegenMessages.ENGINE_SETTINGS_SECTION);
    // solver parameters
    code.append(solverCommentStart);
    code.append(solverAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(solverMethodStart);
    code.append(absoluteAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
    code.append(relativeAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
    code.append(timeAccuracyStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
    code.append(fixedTimeStepStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
    code.append(diffEquationsMethodStart);
    code.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
    code.append(algebraicEquationsMethodStart);
    code.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
    code.append(mixedEquationsMethodStart);
    code.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
    code.append(" );");
    // 524287 equals 0x7ffff, so this test throws whenever flags has any bit set above bit 18, and
    // that includes every negative value. For example, flags 0x80000 gives 0xfffff and throws,
    // while flags 0xC passes unchanged. Everything after this point may assume flags fits in 19
    // bits.
    if ((flags | 0x7ffffL) != 524287L) {
      throw new IllegalStateException();
    }
    code.append(flagsValueStart);
    // The emitted number is flags cast to int and XORed with the fixed constant 0x68435. The range
    // check above leaves at most 19 significant bits, so the cast to int drops nothing. Emit this
    // value only after that check.
    code.append(0x68435 ^ (int) flags);
    code.append(simultaneousEventsStart);
    code.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
    code.append(initialTimeStart);
    code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getInitialTime()));
    code.append(timeUnitStart);
    code.append(model.getModelTimeUnit().getEngineConstant());
    code.append(initialDateStart);
    code.append(CommonCodegenUtils.getToDateCode(modelTime.getInitialDate()));
    code.append(" );");
    // The stop date or stop time is set only for those two options. Any other option sets neither.
    if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
      code.append(stopDateStart);
      code.append(CommonCodegenUtils.getToDateCode(modelTime.getFinalDate()));
      code.append(" );");
    } else if (modelTime.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
      code.append(stopTimeStart);
      code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTime.getFinalTime()));
      code.append(" );");
    }
    code.append(solverMethodEnd);
    code.append(CodegenMessages.SETUP_SECTION);
    code.append(setupCommentStart);
    code.append(setupAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(setupMethodStart);
    code.append(titleStart);
    code.append(ModelUtilities.prepareUserTextForCodegen(pres.getTitle()));
    code.append(titleEnd);
    CodePlacement setupInjectionType = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
    code.append(setupPlaceholdersCommentStart);
    code.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
    String setupTypeName = setupInjectionType.getEngineConstant();
    if (setupInjectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, ModelCodegenUtils.getShapeName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInSetup);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupCollection group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInSetup);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInSetup);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(ModelCodegenUtils.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInSetup);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(ModelCodegenUtils.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInSetup);
          code.append(group.getOpenMarker());
          code.append("_xjal = ");
          ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // Setup calls the BEFORE_PARAMETERS placeholders in the order they were numbered.
    int setupPlaceholders = injectionOffsets.get(setupInjectionType).value;
    for (int i = 0; i < setupPlaceholders; i++) {
      code.append(placeholderCallInSetup);
      code.append(setupTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (setupInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next()).getItems()) {
          code.append(itemInitInSetup);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInSetup);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInSetup);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInSetup);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (setupInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInSetup);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInSetup);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(ModelCodegenUtils.getShapeName(shape));
        parametersAdded = true;
      }
      if (ModelCodegenUtils.isWindow3DCompatible(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInSetup);
        code.append(defaultLightFactoryInSetup);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInSetup);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInSetup);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInSetup);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = ModelCodegenUtils.getCenterOfAnimation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
            code.append(", 300, ");
            code.append(0.7853981633974483);
            code.append(", ");
            code.append(-1.5707963267948966);
            code.append(" ), false");
          }
          code.append(" );");
        }
      }
    }
    tracker.startBlock();
    code.append(startupConnectionsStart);
    for (Database database : (List<Database>) experiment.getDatabases()) {
      if (!database.isExcludeFromBuild() && database.isConnectOnStartup()) {
        tracker.markBlockUsed();
        code.append(databaseConnectCommentStart);
        code.append(String.format(CodegenMessages.DATABASE_CONNECT_COMMENT, database.getName()));
        code.append(databaseConnectStart);
        code.append(database.getName());
        code.append(".getConnection();");
      }
    }
    for (ExcelFile file : (List<ExcelFile>) experiment.getExcelFiles()) {
      if (!file.isExcludeFromBuild() && file.isLoadOnStartup()) {
        tracker.markBlockUsed();
        code.append(excelFileReadStart);
        code.append(file.getName());
        code.append(".readFile();");
      }
    }
    code.append(startupConnectionsEnd);
    tracker.endBlock();
    code.append(startupQueriesStart);
    for (Query query : (List<Query>) experiment.getQueries()) {
      if (!query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup()) {
        code.append(queryExecuteStart);
        code.append(query.getName());
        code.append(".executeAndMap();");
      }
    }
    CodePlacement createInjectionType = CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD;
    code.append(createPlaceholdersCommentStart);
    code.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
    String createTypeName = createInjectionType.getEngineConstant();
    if (createInjectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, ModelCodegenUtils.getShapeName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInCreate);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupCollection group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInCreate);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInCreate);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(ModelCodegenUtils.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInCreate);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(ModelCodegenUtils.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInCreate);
          code.append(group.getOpenMarker());
          code.append("_xjal = ");
          ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // Create calls the AFTER_PARAMETERS placeholders. Their count comes from the same counter used
    // while generating them.
    int createPlaceholders = injectionOffsets.get(createInjectionType).value;
    for (int i = 0; i < createPlaceholders; i++) {
      code.append(placeholderCallInCreate);
      code.append(createTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (createInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next()).getItems()) {
          code.append(itemInitInCreate);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInCreate);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInCreate);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInCreate);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (createInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInCreate);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInCreate);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(ModelCodegenUtils.getShapeName(shape));
        parametersAdded = true;
      }
      if (ModelCodegenUtils.isWindow3DCompatible(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInCreate);
        code.append(defaultLightFactoryInCreate);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInCreate);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInCreate);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInCreate);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = ModelCodegenUtils.getCenterOfAnimation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
            code.append(", 300, ");
            code.append(0.7853981633974483);
            code.append(", ");
            code.append(-1.5707963267948966);
            code.append(" ), false");
          }
          code.append(" );");
        }
      }
    }
    CodePlacement beforeStartInjectionType = CodePlacement.BEFORE_START_AFTER_CREATE;
    code.append(beforeStartPlaceholdersCommentStart);
    code.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
    String beforeStartTypeName = beforeStartInjectionType.getEngineConstant();
    if (beforeStartInjectionType == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
      for (AbstractShape gisMapShape : (Collection<AbstractShape>) shapes) {
        if (gisMapShape instanceof GISMap) {
          SearchParameters searchParams = ((GISMap) gisMapShape).getSearchParameters();
          shapeCodeGen.appendShapeCreation(container, paramHolder, gisMapShape, ModelCodegenUtils.getShapeName(gisMapShape), false, nastyShapes.contains(gisMapShape), "0");
          if (searchParams.isLockSearchBounds()) {
            code.append(searchBoundsInBeforeStart);
            code.append(gisMapShape.getName());
            code.append(".setSearchBounds( ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaBottomLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaLeftLongitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaTopLatitude()));
            code.append(", ");
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParams.getAreaRightLongitude()));
            code.append(" );");
          }
        }
      }
      for (MarkupCollection group : groups) {
        boolean anyItem = false;
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
          anyItem = true;
          if (item instanceof GISNetwork) {
            code.append(gisNetworkInBeforeStart);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(");
            code.append(item.getParent().getName());
            code.append(", \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(item.isShowAtRuntime());
            code.append(");");
            continue;
          }
          if (item instanceof RoadNetwork) {
            RoadNetwork network = (RoadNetwork) item;
            code.append(roadNetworkInBeforeStart);
            code.append(item.getName());
            code.append(" = new ");
            code.append(item.getEngineShapeClassName());
            code.append("(this, \"");
            code.append(item.getName());
            code.append("\", ");
            code.append(ModelCodegenUtils.getDrawModeCode(item));
            code.append(", ");
            code.append(item.isPublicFlag());
            code.append(", ");
            code.append(item.isShowAtRuntime());
            code.append(", ");
            code.append(network.getDrivingDirection().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.doubleLiteral(network.getLaneWidth()));
            code.append(", ");
            code.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(network, "Road Background Color", network.getRoadBackgroundColor(),
                    network.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor"));
            code.append(", ");
            code.append(network.getLanesDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.getNamedColorCode(network, "Directions Delimiting Line Style",
                    network.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
            code.append(", ");
            code.append(network.getDirectionsDelimitingLineStyle().getEngineConstant());
            code.append(", ");
            code.append(network.isSignalStateAnimationVisible());
            code.append(");");
            continue;
          }
          double z = 0.0;
          if (item instanceof Level) {
            z = ((Level) item).getZ();
          } else if (item instanceof Network) {
            z = ((Network) item).getZ();
          } else if (item instanceof ConveyorNetwork) {
            z = ((ConveyorNetwork) item).getZ();
          }
          code.append(layerElementInBeforeStart);
          code.append(item.getName());
          code.append(" = new ");
          code.append(item.getEngineShapeClassName());
          code.append("(this, \"");
          code.append(item.getName());
          code.append("\", ");
          code.append(ModelCodegenUtils.getDrawModeCode(item));
          code.append(", ");
          code.append(z);
          code.append(", ");
          code.append(item.isPublicFlag());
          code.append(", ");
          code.append(item.isShowAtRuntime());
          code.append(");  \t\t\t");
        }
        if (anyItem) {
          code.append(groupArrayInBeforeStart);
          code.append(group.getOpenMarker());
          code.append("_xjal = ");
          ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
          code.append(";");
        }
      }
    }
    // The BEFORE_START_AFTER_CREATE placeholder is called last of the three injection points.
    int beforeStartPlaceholders = injectionOffsets.get(beforeStartInjectionType).value;
    for (int i = 0; i < beforeStartPlaceholders; i++) {
      code.append(placeholderCallInBeforeStart);
      code.append(beforeStartTypeName);
      code.append(i);
      code.append("_xjal();");
    }
    if (beforeStartInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      Iterator groupIterator = groups.iterator();
      while (groupIterator.hasNext()) {
        for (AbstractAnimationLayerElement item : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next()).getItems()) {
          code.append(itemInitInBeforeStart);
          code.append(item.getName());
          code.append("_xjal();");
        }
      }
      for (Level level : (Collection<Level>) levels) {
        code.append(levelInitInBeforeStart);
        code.append(level.getName());
        code.append(".initialize();");
      }
      CollectionUtils.streamByType(groups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
              .forEach(gisNetwork -> {
        code.append(gisNetworkInitInBeforeStart);
        code.append(gisNetwork.getName());
        code.append(".initialize();");
      });
      if (gisMap != null) {
        for (GISMultiRegion mr : (Collection<GISMultiRegion>) gisMap.getGISMultiRegions()) {
          code.append(multiRegionInitInBeforeStart);
          code.append(mr.getName());
          code.append(" = _");
          code.append(mr.getName());
          code.append("_xjal();");
        }
      }
    }
    if (beforeStartInjectionType == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
      boolean parametersAdded;
      if (superClass == null) {
        code.append(presentationSetupInBeforeStart);
        code.append(container.getName());
        code.append(".this, true, 0, 0, 0, 0 ");
        parametersAdded = true;
      } else {
        code.append(superPresentationSetupInBeforeStart);
        parametersAdded = true;
      }
      for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(ModelCodegenUtils.getShapeName(shape));
        parametersAdded = true;
      }
      if (ModelCodegenUtils.isWindow3DCompatible(container, animationShapes)) {
        if (parametersAdded) {
          code.append(", ");
        }
        code.append(defaultLightStartInBeforeStart);
        code.append(defaultLightFactoryInBeforeStart);
        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
        code.append("( null, false, true )");
      }
      code.append(" );");
      if (container instanceof ActiveObjectClass) {
        ActiveObjectClass aoClass = (ActiveObjectClass) container;
        if (aoClass.getSceneBackgroundColor() != null) {
          code.append(sceneBackgroundInBeforeStart);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoClass.getSceneBackgroundColor()));
          code.append(" );");
        }
        if (aoClass.getSceneGridColor() != null) {
          code.append(sceneGridInBeforeStart);
          code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoClass.getSceneGridColor()));
          code.append(" );");
        }
        Point defCameraLoc = null;
        for (Control window : (Collection<Control>) controls) {
          if (!(window instanceof Window3D)) {
            continue;
          }
          Window3D windowElement = (Window3D) window;
          code.append(cameraSetupInBeforeStart);
          code.append(windowElement.getName());
          code.append(".setCamera( ");
          if (windowElement.getCamera() != null && !windowElement.getCamera().isExcludeFromBuild()) {
            code.append(windowElement.getCamera().getName());
            code.append(", ");
            code.append(windowElement.isFollowCamera());
          } else {
            if (defCameraLoc == null) {
              defCameraLoc = ModelCodegenUtils.getCenterOfAnimation(aoClass);
            }
            code.append("new Camera3D( ");
            code.append(defCameraLoc.x);
            code.append(", ");
            code.append(defCameraLoc.y + 300);
            code.append(", 300, ");
            code.append(0.7853981633974483);
            code.append(", ");
            code.append(-1.5707963267948966);
            code.append(" ), false");
          }
          code.append(" );");
        }
      }
    }
    code.append(iconSetupStart);
    code.append(container.getName());
    code.append(".this, getElementProperty( \"");
    code.append(model.getJavaPackageName());
    code.append(".");
    code.append(container.getName());
    code.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
    // Grouped elements and elements that are not embedded icons are left out of the icon call.
    for (AbstractGraphicalElement element : animationShapes) {
      if (element instanceof IGroupable && ((IGroupable) element).getGroup() != null
              || !ModelUtilities.isEmbeddedIcon(element)) {
        continue;
      }
      code.append(", ");
      code.append(element.getName());
    }
    code.append(" );");
    // collection initializers
    for (CollectionVariable var : collectionVariables) {
      // An initializer is emitted in generation mode 0 whenever one exists. In other modes it is
      // emitted only when it is non-empty and not exactly "{}".
      if (ModelUtilities.isCollectionInitializable(var) && var.getInitializerCode() != null
              && (var.getGenerationMode() == 0
              || !var.getInitializerCode().isEmpty() && !var.getInitializerCode().getCode().equals("{}"))) {
        code.append(collectionInitializerStart);
        code.append(var.getName());
        code.append(", ");
        // When ModelUtilities.isConstantArraySimplifiedInitializer accepts the code, it is
        // prefixed with new ElementClass[] so it is emitted as an array creation expression.
        if (ModelUtilities.isConstantArraySimplifiedInitializer(var.getInitializerCode())) {
          code.append("new ");
          code.append(var.getElementClass());
          code.append("[] ");
        }
        tracker.beginPlace(var, "Colleciton Initializer Code");
        code.append(collectionInitializerCodeStart);
        code.append(var.getInitializerCode().getCode());
        code.append(" ");
        tracker.endPlace();
        code.append(collectionInitializerEnd);
      }
    }
    code.append(zoomAndPanningStart);
    code.append(pres.isEnableZoomAndPanning());
    code.append(developerPanelStart);
    code.append(pres.isEnableDeveloperPanel());
    code.append(developerPanelOnStartStart);
    code.append(pres.isShowDeveloperPanelOnStart());
    code.append(" );");
    // Only non-replicated controls are reset here. Replicated ones get setValueToDefault inside
    // their _createShapeWithStaticProperties_xjal method instead.
    for (Control control : (Collection<Control>) controls) {
      String shapeName = control.getName();
      if (!ModelUtilities.isReplicated(control) && (control instanceof IDefaultValueCode
              && ((IDefaultValueCode) control).getDefaultValueCode() != null
              && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
              || CodegenUtil.hasDefaultValue((Object) control))) {
        tracker.markBlockUsed();
        code.append(controlDefaultValueInSetup);
        code.append(shapeName);
        code.append(".setValueToDefault();");
      }
    }
    // The snapshot file name is escaped and written as a string literal.
    if (experiment.isLoadRootFromSnapshot()) {
      code.append(snapshotLoadStart);
      code.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
      code.append("\" );");
    }
    if (experiment.getInitialSetupCode() != null) {
      code.append(initialSetupCommentStart);
      tracker.beginPlace(experiment, "Initial Setup Code");
      code.append(initialSetupCodeStart);
      code.append(experiment.getInitialSetupCode());
      code.append(" ");
      tracker.endPlace();
    }
    code.append(setupMethodEnd);
    code.append(createRootAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(createRootMethodStart);
    code.append(rootTypeName);
    code.append(" createRoot( Engine engine ) {");
    if (experiment.getActiveObjectClass() != null) {
      code.append(createRootCommentStart);
      code.append(CodegenMessages.ROOT_CREATION_COMMENT);
      code.append(createRootInstanceStart);
      code.append(rootTypeName);
      code.append("( engine, null, null )");
      tracker.startBlock();
      code.append(" {");
      // Only method-type parameters with a non-empty expression get an override in the anonymous
      // root subclass. Each override delegates to the root_<name>_xjal method generated further
      // down, so the two loops must apply the same filter.
      for (Map.Entry entry : (Set<Map.Entry>) (Set) (experiment.isUseFreeformParameters()
              ? experiment.getFreeformParamValues().getParametersAndValues().entrySet()
              : experiment.getRangeVariationParamValues().getParametersAndValues().entrySet())) {
        Parameter param = (Parameter) entry.getKey();
        FreeformParamValue value = (FreeformParamValue) entry.getValue();
        if (!param.isExcludeFromBuild() && ModelUtilities.isMethod(param)
                && !ModelUtilities.isEmpty(value.getExpression())) {
          tracker.markBlockUsed();
          code.append(rootMethodOverrideStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(param.getName());
          code.append("( ");
          shapeCodeGen.appendGenericArguments(param.getArguments(), false, false, experiment, paramHolder);
          code.append(rootMethodOverrideBodyStart);
          // Action-type parameters have no result, so return is written only for the others.
          if (!ModelUtilities.isAction(param)) {
            code.append("return ");
          }
          code.append("root_");
          code.append(param.getName());
          code.append("_xjal( this");
          shapeCodeGen.appendArgumentNames(param.getArguments(), true, false);
          code.append(rootMethodOverrideEnd);
        }
      }
      tracker.insertCodePlace(experiment.getActiveObjectClass(), 3, true, false);
      code.append(createRootInstanceEnd);
      tracker.endBlock();
      code.append(";");
    } else {
      code.append(noRootAgentThrowStart);
      code.append(CodegenMessages.MISSING_TOP_LEVEL_AGENT);
      code.append("\");");
    }
    code.append(createRootMethodEnd);
    // The method is needed either for user code or to copy the root agent's non-method parameters
    // into the experiment fields declared in the setup section. Without an agent class, only user
    // code can trigger it.
    if (experiment.getBeforeSimulationRunCode() != null || experiment.getActiveObjectClass() != null
            && CodegenUtil.hasGeneratedParameters((Collection) experiment.getActiveObjectClass().getParameters())) {
      code.append(beforeSimulationRunCommentStart);
      code.append(beforeSimulationRunAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(beforeSimulationRunMethodStart);
      code.append(rootTypeName);
      code.append(" root) {");
      if (experiment.getActiveObjectClass() != null) {
        for (Parameter prop : (List<Parameter>) experiment.getActiveObjectClass().getParameters()) {
          if (!prop.isExcludeFromBuild() && !ModelUtilities.isMethod(prop)) {
            code.append(parameterCopyStart);
            code.append(prop.getName());
            code.append(" = root.");
            code.append(prop.getName());
            code.append(";");
          }
        }
      }
      if (experiment.getBeforeSimulationRunCode() != null) {
        code.append(beforeSimulationRunCodeCommentStart);
        tracker.beginPlace(experiment, "Before Simulation Run code");
        code.append(beforeSimulationRunCodeStart);
        code.append(experiment.getBeforeSimulationRunCode());
        code.append(" ");
        tracker.endPlace();
      }
      code.append(beforeSimulationRunMethodEnd);
    }
    if (experiment.getAfterSimulationRunCode() != null) {
      code.append(afterSimulationRunCommentStart);
      code.append(afterSimulationRunAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(afterSimulationRunMethodStart);
      code.append(rootTypeName);
      code.append(" root = (");
      code.append(rootTypeName);
      code.append(afterSimulationRunRootCastEnd);
      code.append(CodegenMessages.AFTER_SIMULATION_RUN_SECTION);
      code.append(afterSimulationRunCodeCommentEnd);
      tracker.beginPlace(experiment, "After Simulation Run Code");
      code.append(afterSimulationRunCodeStart);
      code.append(experiment.getAfterSimulationRunCode());
      code.append(" ");
      tracker.endPlace();
      code.append(afterSimulationRunMethodEnd);
    }
    tracker.startBlock();
    code.append(afterIterationCommentStart);
    code.append(afterIterationAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(afterIterationMethodStart);
    if (experiment.getAfterIterationCode() != null) {
      tracker.markBlockUsed();
      code.append(afterIterationCodeCommentStart);
      code.append(CodegenMessages.AFTER_ITERATION_SECTION);
      code.append(afterIterationCodeCommentEnd);
      tracker.beginPlace(experiment, "Experiment After Iteration Code");
      code.append(afterIterationCodeStart);
      code.append(experiment.getAfterIterationCode());
      code.append(" ");
      tracker.endPlace();
    }
    // Replicated charts are updated in a loop over all their copies. Other charts call updateData,
    // and data elements call update.
    for (IDataUpdatingElement dataItem : (List<IDataUpdatingElement>) autoUpdate) {
      tracker.markBlockUsed();
      if (dataItem instanceof AbstractChart) {
        if (ModelUtilities.isReplicated((AbstractChart) dataItem)) {
          // replicated chart requires a loop
          code.append(replicatedChartUpdateStart);
          code.append(dataItem.getName());
          code.append(".size(); _index < _cnt; _index++) {");
          code.append(replicatedChartUpdateBody);
          code.append(dataItem.getName());
          code.append(replicatedChartUpdateEnd);
          continue;
        }
        code.append(chartUpdateStart);
        code.append(dataItem.getName());
        code.append(".updateData();");
        continue;
      }
      code.append(dataUpdateStart);
      code.append(dataItem.getName());
      code.append(".update();");
    }
    code.append(afterIterationMethodEnd);
    tracker.endBlock();
    if (experiment.getAfterExperimentCode() != null) {
      code.append(afterExperimentCommentStart);
      code.append(afterExperimentAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(afterExperimentMethodStart);
      code.append(CodegenMessages.AFTER_EXPERIMENT_SECTION);
      code.append(afterExperimentCodeCommentEnd);
      tracker.beginPlace(experiment, "After Experiment Code");
      code.append(afterExperimentCodeStart);
      code.append(experiment.getAfterExperimentCode());
      code.append(" ");
      tracker.endPlace();
      code.append(afterExperimentMethodEnd);
    }
    if (!additionalStopConditionsToGenerate.isEmpty()) {
      boolean firstCondition = true;
      code.append(stopConditionsCommentStart);
      code.append(stopConditionsAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(stopConditionsMethodStart);
      code.append(rootTypeName);
      code.append(" root) {");
      // Mode 1 combines all conditions into a single return expression joined with ||. Parameter
      // references inside each condition are rewritten to go through root. The first operand gets
      // no leading ||.
      if (experiment.getGenerationMode() == 1) {
        code.append(stopConditionsReturnStart);
        for (ConditionBase condition : additionalStopConditionsToGenerate) {
          if (!firstCondition) {
            code.append(" ||");
          }
          code.append(stopConditionOperandStart);
          tracker.beginPlace(experiment, experiment.formatPropertyNameForStopCondition(condition));
          code.append(stopConditionOperandCodeStart);
          // In mode 1, condition expressions refer to parameters through root. Only parameters of
          // the active set (freeform or range) are rewritten.
          code.append(ExpressionQualifier.qualifyParameterRefs((Collection) (experiment.isUseFreeformParameters()
                  ? experiment.getFreeformParamValues().getParametersAndValues().keySet()
                  : experiment.getRangeVariationParamValues().getParametersAndValues().keySet()),
                  condition.getExpression(), "root"));
          code.append(" ");
          tracker.endPlace();
          code.append(stopConditionOperandEnd);
          firstCondition = false;
        }
        code.append(";");
      } else {
        // In other modes, each condition is emitted as its own check, and the expression is copied
        // without rewriting.
        code.append(stopConditionsChecksStart);
        for (ConditionBase condition : additionalStopConditionsToGenerate) {
          code.append(stopConditionCheckStart);
          tracker.beginPlace(experiment, experiment.formatPropertyNameForStopCondition(condition));
          code.append(stopConditionCheckCodeStart);
          code.append(condition.getExpression());
          code.append(" ");
          tracker.endPlace();
          code.append(stopConditionCheckEnd);
        }
        code.append(stopConditionsChecksEnd);
      }
      code.append(stopConditionsMethodEnd);
    }
    code.append(rootMethodsStart);
    for (Map.Entry entry : (Set<Map.Entry>) (Set) (experiment.isUseFreeformParameters()
            ? experiment.getFreeformParamValues().getParametersAndValues().entrySet()
            : experiment.getRangeVariationParamValues().getParametersAndValues().entrySet())) {
      Parameter param = (Parameter) entry.getKey();
      FreeformParamValue value = (FreeformParamValue) entry.getValue();
      if (!param.isExcludeFromBuild() && ModelUtilities.isMethod(param)
              && !ModelUtilities.isEmpty(value.getExpression())) {
        code.append(rootMethodAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(rootMethodStart);
        code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
        code.append(" root_");
        code.append(param.getName());
        code.append("_xjal( final ");
        code.append(rootTypeName);
        code.append(" ");
        code.append("self");
        shapeCodeGen.appendGenericArguments(param.getArguments(), true, false, experiment, paramHolder);
        code.append(" ) {");
        shapeCodeGen.appendParameterValue(experiment,
                (experiment.isUseFreeformParameters() ? "Freeform Parameter Value " : "Range Variation Parameter Value ")
                + parameters.indexOf(param), experiment.getActiveObjectClass(), param, value.getExpression(), null, 2, paramHolder);
        code.append(rootMethodEnd);
      }
    }
    code.append(runCommentStart);
    code.append(runAnnotationPrefix);
    code.append("@MireMexInternalCodegenAPI");
    code.append(runMethodStart);
    if (experiment.getBeforeEachExperimentRunCode() != null) {
      code.append(beforeEachRunCommentStart);
      code.append(CodegenMessages.BEFORE_EACH_RUN_SECTION);
      code.append(beforeEachRunCommentEnd);
      tracker.beginPlace(experiment, "Before Each Experiment Run Code");
      code.append(beforeEachRunCodeStart);
      code.append(experiment.getBeforeEachExperimentRunCode());
      code.append(" ");
      tracker.endPlace();
      code.append(beforeEachRunEnd);
    }
    code.append(replicationsCommentStart);
    code.append(CodegenMessages.REPLICATIONS_SECTION);
    code.append(useReplicationsStart);
    code.append(repl.isUseReplication());
    code.append(" );");
    if (repl.isUseReplication()) {
      // A fixed count uses replications per iteration. Otherwise the minimum, maximum, confidence
      // level and error percent are passed.
      if (repl.isFixedReplicationsNumber()) {
        code.append(fixedReplicationsStart);
        code.append(repl.getReplicationPerIteration());
        code.append(" );");
      } else {
        code.append(adaptiveReplicationsStart);
        code.append(repl.getMinimumReplication());
        code.append(", ");
        code.append(repl.getMaximumReplication());
        code.append(", ");
        code.append(repl.getConfidenceLevel().getEngineConstant());
        code.append(", ");
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(repl.getErrorPercent()));
        code.append(" );");
      }
    }
    code.append(runMethodEnd);
    // The confidence expression is generated only for adaptive replication.
    if (repl.isUseReplication() && !repl.isFixedReplicationsNumber()
            && repl.getExpressionForConfidenceComputation() != null) {
      code.append(confidenceCommentStart);
      code.append(confidenceAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(confidenceMethodStart);
      code.append(rootTypeName);
      code.append(confidenceMethodBody);
      tracker.beginPlace(experiment, "Param Variation Expression For Confidence Computation");
      code.append(confidenceCodeStart);
      code.append(repl.getExpressionForConfidenceComputation());
      code.append(" ");
      tracker.endPlace();
      code.append(confidenceMethodEnd);
    }
    if (experiment.isUseFreeformParameters()) {
      code.append(numberOfRunsStart);
      code.append(experiment.getNumberOfRuns());
      code.append(numberOfRunsEnd);
      code.append(freeformSetupAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(freeformSetupMethodStart);
      code.append(rootTypeName);
      code.append(" ");
      code.append("self");
      code.append(freeformSetupRootStart);
      code.append(rootTypeName);
      code.append(" root = ");
      code.append("self");
      code.append("; // for compatibility");
      // Each non-method parameter gets a local value. That value comes from the freeform
      // expression when there is one, or else from the agent's default, and is then passed to both
      // the setter and the field assignment.
      for (Map.Entry entry : (Set<Map.Entry>) (Set) experiment.getFreeformParamValues().getParametersAndValues().entrySet()) {
        Parameter param = (Parameter) entry.getKey();
        // The _xjal suffix keeps the local from shadowing the parameter's own name.
        String propName = param.getName() + "_xjal";
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          code.append(freeformValueDeclStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(propName);
          code.append(";");
          if (!ModelUtilities.isEmpty(((FreeformParamValue) entry.getValue()).getExpression())) {
            shapeCodeGen.appendParameterValue(experiment, "Freeform Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param,
                    ((FreeformParamValue) entry.getValue()).getExpression(), propName, 2, paramHolder);
          } else {
            // default value of the agent parameter
            code.append(freeformDefaultValueStart);
            code.append(propName);
            code.append(" = ");
            code.append("self");
            code.append("._");
            code.append(param.getName());
            code.append("_DefaultValue_xjal();");
          }
          code.append(freeformSetterCommentStart);
          code.append(freeformSetterStart);
          code.append("self");
          code.append(".set_");
          code.append(param.getName());
          code.append("( ");
          code.append(propName);
          code.append(freeformSetterEnd);
          code.append(freeformAssignmentStart);
          code.append("self");
          code.append(".");
          code.append(param.getName());
          code.append(" = ");
          code.append(propName);
          code.append(freeformAssignmentEnd);
        }
      }
      code.append(freeformSetupMethodEnd);
    } else {
      int rangeValues = 0;
      // The TreeSet fixes a sorted order of the parameters. The dimension count, the sizes array,
      // the setIndexes switch and the fixed-parameter method all iterate this set, so their
      // indices line up. Parameters sort by name here, and two parameters that compare equal
      // would collapse into one.
      Collection<Parameter> orderedProperties = new TreeSet<>();
      for (Map.Entry entry : (Set<Map.Entry>) (Set) experiment.getRangeVariationParamValues().getParametersAndValues().entrySet()) {
        Parameter param = (Parameter) entry.getKey();
        if (!param.isExcludeFromBuild() && !ModelUtilities.isMethod(param)) {
          orderedProperties.add(param);
          // rangeValues counts only RANGE entries and becomes the number of dimensions. A boolean
          // RANGE parameter counts as a dimension even though it gets no From, To or Step methods.
          if (((RangeVariationParamValue) entry.getValue()).getType() == RangeVariationParamTypeEnum.RANGE) {
            rangeValues++;
          }
        }
      }
      code.append(rangeDimensionsStart);
      code.append(rangeValues);
      code.append(rangeDimensionsEnd);
      for (Parameter param : orderedProperties) {
        RangeVariationParamValue value = (RangeVariationParamValue) experiment.getRangeVariationParamValues().getParameterValue(param);
        if (value.getType() == RangeVariationParamTypeEnum.RANGE
                && !ModelUtilities.getGeneratedType(param).equals("boolean")) {
          code.append(rangeFromAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeFromMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_From() {");
          if (!ModelUtilities.isEmpty(value.getFrom())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getFrom(), null, 2, true, paramHolder);
          } else {
            code.append(rangeFromMissingStart);
            code.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MIN_NAME, param.getName()));
            code.append("\" )");
          }
          code.append(rangeFromMethodEnd);
          code.append(rangeToAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeToMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_To() {");
          if (!ModelUtilities.isEmpty(value.getTo())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getTo(), null, 2, true, paramHolder);
          } else {
            code.append(rangeToMissingStart);
            code.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MAX_NAME, param.getName()));
            code.append("\" )");
          }
          code.append(rangeToMethodEnd);
          code.append(rangeStepAnnotationPrefix);
          code.append("@MireMexInternalCodegenAPI");
          code.append(rangeStepMethodStart);
          shapeCodeGen.appendParameterType(param, false);
          code.append(" _");
          code.append(param.getName());
          code.append("_Step() {");
          if (!ModelUtilities.isEmpty(value.getStep())) {
            shapeCodeGen.appendRangeParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, value.getStep(), null, 2, true, paramHolder);
          } else {
            code.append(rangeStepMissingStart);
            code.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.STEP_NAME, param.getName()));
            code.append("\" )");
          }
          code.append(rangeStepMethodEnd);
        }
      }
      code.append(rangeMethodsEnd);
      code.append(rangeSizesAnnotationPrefix);
      code.append("@MireMexInternalCodegenAPI");
      code.append(rangeSizesMethodStart);
      code.append(rangeValues);
      code.append("];");
      int sizeIndex = 0;
      for (Parameter param : orderedProperties) {
        if (((RangeVariationParamValue) experiment.getRangeVariationParamValues().getParameterValue(param))
                .getType() == RangeVariationParamTypeEnum.RANGE) {
          // Boolean dimensions always have two values. Numeric dimensions have (int)((To - From) /
          // Step + 1) values. For example, 0 to 10 with step 2.5 gives 5 values (0, 2.5, 5, 7.5,
          // 10), while step 3 gives (int) 4.33 = 4 values (0, 3, 6, 9), so To is reached only when
          // the span is a multiple of the step.
          if (ModelUtilities.getGeneratedType(param).equals("boolean")) {
            code.append(booleanRangeSizeStart);
            code.append(sizeIndex);
            code.append("] = 2;");
          } else {
            code.append(numericRangeSizeStart);
            code.append(sizeIndex);
            code.append("] = (int) ((_");
            code.append(param.getName());
            code.append("_To() - _");
            code.append(param.getName());
            code.append("_From()) / _");
            code.append(param.getName());
            code.append("_Step() + 1);");
          }
          sizeIndex++;
        }
      }
      code.append(rangeSizesMethodEnd);
      if (rangeValues > 0) {
        code.append(setIndexesCommentStart);
        code.append(setIndexesAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setIndexesMethodStart);
        code.append(rootTypeName);
        code.append(setIndexesSwitchStart);
        // caseIndex advances under the same RANGE filter and the same set order as sizeIndex
        // above. Switch case i therefore decodes dimension i of the sizes array, and the two loops
        // must filter identically.
        int caseIndex = 0;
        for (Parameter param : orderedProperties) {
          if (((RangeVariationParamValue) experiment.getRangeVariationParamValues()
                  .getParameterValue(param)).getType() == RangeVariationParamTypeEnum.RANGE) {
            code.append(setIndexesCaseStart);
            code.append(caseIndex);
            code.append(" :");
            code.append(setIndexesValueDeclStart);
            code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
            code.append(" ");
            code.append(param.getName());
            code.append("_xjal = ");
            // A boolean dimension has two indexes: 0 maps to false and 1 to true.
            if (ModelUtilities.getGeneratedType(param).equals("boolean")) {
              code.append("valueIndex != 0; // boolean: 0=false, 1=true");
            } else {
              // A numeric dimension maps valueIndex to From + valueIndex * Step. For example, From
              // 0 and Step 2.5 give 7.5 for valueIndex 3.
              code.append("_");
              code.append(param.getName());
              code.append("_From() + valueIndex * _");
              code.append(param.getName());
              code.append("_Step();");
            }
            code.append(setIndexesSetterStart);
            code.append(param.getName());
            code.append("( ");
            code.append(param.getName());
            code.append(setIndexesSetterEnd);
            code.append(param.getName());
            code.append(" = ");
            code.append(param.getName());
            code.append(setIndexesCaseEnd);
            caseIndex++;
          }
        }
        code.append(setIndexesMethodEnd);
      }
      // The method is generated only when at least one included parameter is not a RANGE
      // dimension. Inside the loop, only FIXED entries get code.
      if (orderedProperties.size() > rangeValues) {
        // initialize all non-range parameters
        code.append(fixedParametersCommentStart);
        code.append(fixedParametersAnnotationPrefix);
        code.append("@MireMexInternalCodegenAPI");
        code.append(fixedParametersMethodStart);
        code.append(rootTypeName);
        code.append(" ");
        code.append("self");
        code.append(fixedParametersRootStart);
        code.append(rootTypeName);
        code.append(" root = ");
        code.append("self");
        code.append(fixedParametersSuperCallStart);
        code.append("self");
        code.append(", index, callOnChangeActions );");
        for (Parameter param : orderedProperties) {
          RangeVariationParamValue paramValue = (RangeVariationParamValue) experiment.getRangeVariationParamValues()
                  .getParameterValue(param);
          if (paramValue.getType() != RangeVariationParamTypeEnum.FIXED) {
            continue;
          }
          String varName = param.getName() + "_xjal";
          code.append(fixedValueDeclStart);
          code.append(paramHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
          code.append(" ");
          code.append(varName);
          code.append(";");
          // A fixed value comes from the first source available: the experiment expression, then
          // the agent's own default value, then the Java default of the generated type.
          if (!ModelUtilities.isEmpty(paramValue.getExpression())) {
            shapeCodeGen.appendParameterValue(experiment, "Range Variation Parameter Value " + parameters.indexOf(param),
                    experiment.getActiveObjectClass(), param, paramValue.getExpression(), varName, 2, paramHolder);
          } else if (!ModelUtilities.isEmpty(param.getDefaultValue())) {
            // default value of the agent parameter
            code.append(fixedDefaultValueStart);
            code.append(varName);
            code.append(" = ");
            code.append("self");
            code.append("._");
            code.append(param.getName());
            code.append("_DefaultValue_xjal();");
          } else {
            // default value of the type
            code.append(fixedTypeDefaultStart);
            code.append(varName);
            code.append(" = ");
            code.append(ModelUtilities.getJavaDefaultValue(ModelUtilities.getGeneratedType(param)));
            code.append(";");
          }
          code.append(fixedSetterCommentStart);
          code.append(fixedSetterStart);
          code.append("self");
          code.append(".set_");
          code.append(param.getName());
          code.append("( ");
          code.append(varName);
          code.append(fixedSetterEnd);
          code.append(fixedAssignmentStart);
          code.append("self");
          code.append(".");
          code.append(param.getName());
          code.append(" = ");
          code.append(varName);
          code.append(fixedAssignmentEnd);
        }
        code.append(fixedParametersMethodEnd);
      }
    }
    code.append(experimentMethodsEnd);
    code.append(classEnd);
    return code.toString();
  }

  /**
   * @return whether the replicated shape is an agent population's presentation, whose shapes are
   *         created for an agent as well as an index
   */
  private static boolean agentArray(AbstractGraphicalElement shape) {
    return shape instanceof EmbeddedObjectPresentation;
  }

    protected final String sp = " ";

    /**
     * Returns the DatabaseTypeEnum table, building it on first call. A slot left at 0 matches no
     * case and reaches the default branch.
     */
    static int[] databaseTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedParamIndexes;
        if (cached != null) {
            return cached;
        }
        // Sized from the enum at run time, so a constant added later gets slot 0 rather than an
        // index out of bounds.
        int[] map = new int[DatabaseTypeEnum.values().length];
        // A constant absent from the loaded enum throws NoSuchFieldError; catching it leaves only
        // that constant unmapped.
        try {
            map[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[DatabaseTypeEnum.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Not synchronized: concurrent first calls may each build a table, but every build holds
        // the same numbers.
        CodeTemplates4.cachedParamIndexes = map;
        return map;
    }

    /**
     * Same scheme for QueryMappingTypeEnum, cached in cachedValueCounts.
     */
    static int[] queryMappingTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedValueCounts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[QueryMappingTypeEnum.values().length];
        try {
            map[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedValueCounts = map;
        return map;
    }

    static int[] textFileTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeValueIndexes;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[TextFileTypeEnum.values().length];
        try {
            map[TextFileTypeEnum.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[TextFileTypeEnum.URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeValueIndexes = map;
        return map;
    }

    static int[] customDistributionTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedReplicationCounts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[CustomDistributionTypeEnum.values().length];
        try {
            map[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedReplicationCounts = map;
        return map;
    }

    static int[] customDistributionDefinitionTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeStarts;
        if (cached != null) {
            return cached;
        }
        int[] map = new int[CustomDistributionDefinitionTypeEnum.values().length];
        try {
            map[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeStarts = map;
        return map;
    }

    static int[] codePlacementSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeEnds;
        if (cached != null) {
            return cached;
        }
        // Case numbers follow this listing, not ordinal order:
        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR is 1 and AFTER_PARAMETERS_IN_CREATE_METHOD is 2,
        // whatever their ordinals.
        int[] map = new int[CodePlacement.values().length];
        try {
            map[CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[CodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeEnds = map;
        return map;
    }

    static int[] randomNumberGenerationTypeSwitchMap() {
        int[] cached = CodeTemplates4.cachedRangeSteps;
        if (cached != null) {
            return cached;
        }
        // Likewise randomSeed is 1, fixedSeed 2 and customGenerator 3, independent of declaration
        // order.
        int[] map = new int[RandomNumberGenerationType.values().length];
        try {
            map[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        CodeTemplates4.cachedRangeSteps = map;
        return map;
    }
}
