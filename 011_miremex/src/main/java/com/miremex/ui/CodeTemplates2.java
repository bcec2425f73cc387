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
import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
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
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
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
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;

/**
 * Text fragments for emitting Java source. Fields with equal text are still separate members, so
 * editing one leaves the others unchanged. Many fragments begin with the line separator, so
 * appending one starts a new line.
 */
// Source-text fragments for generated model code: declarations, assignments, method headers,
// table functions, custom distributions, schedules, data sets, statistics and histograms.
/**
 * String fragments used to assemble generated model source code.
 */
/**
 * Holds the text fragments for generated Java source. Each fragment is computed once per instance
 * from the line separator chosen at construction, and none can change afterwards.
 */
/**
 * Holds one lookup table per enum, each mapping a constant's ordinal to a fixed case number so
 * that switches do not depend on how the enum's constants are ordered.
 */
public class CodeTemplates2 extends CodeGeneratorBase
{
  /**
   * Static, and read whenever an instance is constructed, so it must be set before creating an
   * instance for it to take effect. Null means use the JVM "line.separator" property.
   */
    /**
     * Shared by all instances. It is non-null only while createWithSeparator is running, and the
     * field initializers read it only during construction.
     */
  protected static String lineSeparatorOverride = null;

  /**
   * The separator is read once per instance, while fields initialize. Setting
   * lineSeparatorOverride later does not change an instance that already exists. Every field that
   * uses lineSeparator must stay declared below this one, because initializers run in declaration
   * order. If the property is absent and no override is set, fields assigned lineSeparator
   * directly are null, and the StringBuilder-based ones begin with the text "null".
   */
    /**
     * Every separator-based field below is computed from this one while the field initializers run
     * in textual order, so it must stay declared first. A field above it could not read it,
     * because Java rejects the forward reference. lineSeparatorOverride is read once per instance
     * during construction, so changing it afterwards does not affect an existing instance. The
     * system property is "\r\n" on Windows and "\n" on Unix-like systems.
     */
    /**
     * Every fragment below is built from this value when the instance is created, so this field
     * must stay declared first. The override from the base class wins when it is non-null. If both
     * the override and the property are null, string concatenation embeds the text "null" wherever
     * a line break belongs.
     */
	/**
	 * Field initializers run in textual order, so this one must stay first because every fragment
	 * below reads it. It runs after the superclass constructor returns, so lineSeparatorOverride
	 * must already be set by then. A later change to the override does not update any fragment.
	 * With no override, a Unix JVM gives "\n" and Windows gives "\r\n".
	 */
    /**
     * Instance fields initialize in textual order, so this field must stay above every fragment
     * that concatenates it. The platform value is "\n" on Unix-like systems and "\r\n" on Windows.
     * If the property were absent, concatenation would embed the text "null" into every fragment
     * below.
     */
	/**
	 * Must stay declared above the other fields: their initializers read it and run in textual
	 * order. The static override is read once per instance, so changing it later does not affect
	 * instances already built.
	 */
  public final String lineSeparator = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator") : lineSeparatorOverride;

  protected final String emptyText = "";
  protected final String lineBreakBeforeComment = lineSeparator;
  protected final String docCommentOpen = "/**";
  protected final String lineBreakAfterOpen = lineSeparator;
  protected final String commentLinePrefix = " * ";
  protected final String lineBreakAfterPrefix = lineSeparator;
  protected final String commentClose = " */ ";
  protected final String lineBreakAfterClose = lineSeparator;
  protected final String lineBreakA = lineSeparator;
  /**
   * The L suffix makes the emitted number a long literal. Without it, a value such as 3000000000
   * would not compile as an int literal.
   */
  protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
  protected final String serialVersionUidSuffix = "L;";
  protected final String lineBreakBeforeGeneric = lineSeparator;
  protected final String genericOpen = "<";
  protected final String typeArgSeparator = ", ";
  protected final String lineBreakAfterTypeArg = lineSeparator;
  protected final String spaceA = " ";
  protected final String lineBreakBeforeGenericClose = lineSeparator;
  protected final String genericClose = ">";
  protected final String typeArgSeparatorB = ", ";
  protected final String spaceB = " ";
  protected final String argSeparatorC = ", ";
  protected final String argSeparatorD = ", ";
  protected final String argSeparatorE = ", ";
  protected final String argSeparatorF = ", ";
  protected final String argSeparatorG = ", ";
  protected final String indentFourLine = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefix = "shape.";
  protected final String setterPrefix = "set";
  protected final String openParen5 = "(";
  protected final String lineBreakInSetterCall = lineSeparator;
  protected final String spaceC = " ";
  /**
   * The closing ");" sits on its own line, so a trailing // comment in the text inserted before it
   * cannot swallow the parenthesis. The same holds for the other fragments that put ")" or ";"
   * after a line break.
   */
  protected final String closeParenSemicolonLine = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  /**
   * Opens a brace block that setRangeLine closes. Scoping _min and _max to that block lets these
   * statements appear more than once in one method without duplicate-variable errors.
   */
  protected final String openBraceIndentLine = new StringBuilder(String.valueOf(lineSeparator)).append("    {").toString();
  protected final String indentSixLine = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String minVarDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _min = ").toString();
  protected final String lineBreakInMinDecl = lineSeparator;
  protected final String spaceD = " ";
  protected final String semicolon = ";";
  protected final String getMinCall = "getMin();";
  protected final String indentSixB = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String maxVarDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("      double _max = ").toString();
  protected final String lineBreakInMaxDecl = lineSeparator;
  protected final String spaceE = " ";
  protected final String semicolonB2 = ";";
  protected final String getMaxCall = "getMax();";
  protected final String indentSixC = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  /**
   * Closes the block opened by openBraceIndentLine. _min is read before _max, and setRange runs
   * only after both are read.
   */
  protected final String setRangeLine = new StringBuilder("setRange( _min, _max );").append(lineSeparator).append("    }").toString();
  protected final String indentFourB = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefixB = "shape.";
  protected final String setPrefix = "set";
  protected final String openParenB = "(";
  protected final String lineBreakInSetterCallB = lineSeparator;
  protected final String spaceF = " ";
  protected final String closeParenSemicolonB = new StringBuilder(String.valueOf(lineSeparator)).append(");").toString();
  protected final String visibleDeclLine = new StringBuilder(String.valueOf(lineSeparator)).append("    boolean _visible = ").toString();
  protected final String underscore = "_";
  protected final String visibleSuffix = "_Visible();";
  protected final String lineBreakInVisibleDecl = lineSeparator;
  protected final String spaceG = " ";
  protected final String semicolonC2 = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String indentFourC = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String shapePrefixC = "shape.";
  /**
   * Leaves "if ( _visible ) {" open. closeTabBraceLine, with the same " \t" indent, is the
   * matching close.
   */
  protected final String setVisibleLine = new StringBuilder("setVisible( _visible );").append(lineSeparator).append(" \tif ( _visible ) {").toString();
  /**
   * Each of the three loop headers declares its own indexPt, so repeating the header in one method
   * still compiles.
   */
  protected final String forLoopHeaderStart = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixD = "shape.";
  protected final String getNPointsLoopLine = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixE = "shape.";
  protected final String setPointDxStart = "setPointDx( indexPt, ";
  protected final String lineBreakInSetPointDx = lineSeparator;
    /**
     * The aliases of space below read it during initialisation, so space must stay declared above
     * them.
     */
  protected final String space = " ";
  protected final String setPointDxEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("     }").toString();
  protected final String forLoopHeaderB = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixF = "shape.";
  protected final String getNPointsLoopB = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixG = "shape.";
  protected final String setPointDyStart = "setPointDy( indexPt, ";
  protected final String lineBreakInSetPointDy = lineSeparator;
  protected final String spaceI = " ";
  protected final String setPointDyEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  protected final String forLoopHeaderC = new StringBuilder(String.valueOf(lineSeparator)).append("    for (int indexPt = 0; indexPt < ").toString();
  protected final String shapePrefixH = "shape.";
  protected final String getNPointsLoopC = new StringBuilder("getNPoints(); indexPt++) {").append(lineSeparator).append("      ").toString();
  protected final String shapePrefixI = "shape.";
  protected final String setPointDzStart = "setPointDz( indexPt, ";
  protected final String lineBreakInSetPointDz = lineSeparator;
  protected final String spaceJ = " ";
  protected final String setPointDzEnd = new StringBuilder(String.valueOf(lineSeparator)).append(");").append(lineSeparator).append("    }").toString();
  /**
   * Opens a block whose locals, value and percent, end at closeBraceLine, which keeps those names
   * out of the enclosing scope.
   */
  protected final String valueBlockStart = new StringBuilder(String.valueOf(lineSeparator)).append("    {").append(lineSeparator).append("      double value = ").toString();
  protected final String shapePrefixJ = "shape.";
  protected final String getValueLine = new StringBuilder("getValue();").append(lineSeparator).append("      int percent = ").toString();
  protected final String shapePrefixK = "shape.";
  protected final String getPercentCall = "getPercent();";
  protected final String closeBraceLine = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  protected final String closeTabBraceLine = new StringBuilder(String.valueOf(lineSeparator)).append(" \t}").toString();
  protected final String lineBreakBeforeHyperArrayDecl = lineSeparator;
  protected final String spaceK = " ";
  protected final String semicolonD = ";";
  protected final String lineBreakBeforeHyperArrayAssign = lineSeparator;
  protected final String assignEquals = " = ";
  /**
   * The text that follows must be a braced array initializer, because "new double[]" with no size
   * requires one.
   */
  protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";
  protected final String lineBreakInHyperArrayValues = lineSeparator;
  protected final String spaceL = " ";
  protected final String lineBreakBeforeHyperArraySeparator = lineSeparator;
  protected final String commaSpaceA = ", ";
  protected final String closeParenSpace3 = " )";
  protected final String semicolonE = ";";
  protected final String lineBreakBeforeConvertAssign = lineSeparator;
  protected final String assignEqualsB = " = ";
  protected final String convertToCall = ".convertTo( ";
  protected final String commaSpaceB = ", ";
  protected final String closeParenSemicolonC = " );";
  protected final String lineBreakBeforeReturn = lineSeparator;
  protected final String returnKeyword = "return ";
  protected final String semicolonF = ";";
  protected final String lineBreakBeforeDoubleDecl = lineSeparator;
  protected final String doubleKeyword = "double ";
  protected final String assignEqualsC = " = ";
  protected final String lineBreakInDoubleDecl = lineSeparator;
  protected final String spaceM = " ";
  protected final String lineBreakBeforeDoubleDeclEnd = lineSeparator;
  protected final String semicolonG = ";";
  protected final String lineBreakBeforeDoubleConvert = lineSeparator;
  protected final String assignEqualsD = " = ";
  protected final String convertToCallB = ".convertTo( ";
  protected final String commaSpaceC = ", ";
  protected final String closeParenSemicolonD = " );";
  protected final String lineBreakBeforeLambdaDecl = lineSeparator;
  protected final String spaceN = " ";
  protected final String assignEqualsE = " = ";
  /**
   * Alternative to the lambda form below: the variable is declared and left null.
   */
  protected final String nullSemicolon = "null;";
  protected final String lambdaArrow = " -> ";
  protected final String openBrace2 = "{";
  protected final String lineBreak = lineSeparator;
  protected final String doubleValueDecl2 = "double _value = ";
  protected final String lineBreakInLambdaValue = lineSeparator;
  protected final String spaceO = " ";
  protected final String lineBreakBeforeLambdaValueEnd = lineSeparator;
  protected final String semicolonH = ";";
  protected final String lineBreakBeforeLambdaConvert = lineSeparator;
  protected final String valueAssignPrefix = "_value = ";
  /**
   * The converted result is assigned back to _value, which the lambda returns. closeBraceSemicolon
   * then ends both the lambda body and the declaration.
   */
  protected final String convertToValueCall = ".convertTo( _value, ";
  protected final String closeParenSemicolonE = " );";
  protected final String lineBreakBeforeLambdaReturn = lineSeparator;
  protected final String returnValueLine = "return _value;";
  protected final String closeBraceSemicolon = "};";
  protected final String lineBreakBeforeSetCall = lineSeparator;
  protected final String spaceP = " ";
  protected final String objectType = "Object";
  protected final String indentThreeTabs = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t\t").toString();
  protected final String setCallPrefix = ".set( ";
  /**
   * The emitted setter name starts with "set_", the argument follows after "( ", and the
   * assignment target is written on its own indented line.
   */
  protected final String indentEightA = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  protected final String setterPrefixUnderscore = "set_";
  protected final String openParenSpace = "( ";
  protected final String indentEightB = new StringBuilder(String.valueOf(lineSeparator)).append("        ").toString();
  protected final String assignSpaceF = " = ";
  /**
   * These convert a variable named value in the emitted code, so value must be in scope wherever
   * one of them is placed. Integer.parseInt and Double.parseDouble throw NumberFormatException on
   * text that is not a number.
   */
  protected final String parseDoubleCall = "Double.parseDouble(value)";
  protected final String parseIntCall = "Integer.parseInt(value)";
  protected final String valueName = "value";
  protected final String valueOfCall = "String.valueOf(value)";
  /**
   * The cast truncates toward zero, so 2.9 becomes 2 and -2.9 becomes -2. Values beyond the int
   * range clamp to Integer.MAX_VALUE or Integer.MIN_VALUE, and NaN becomes 0.
   */
  protected final String intCastValue = "(int) value";
  protected final String valueNameB = "value";
  protected final String commaSpaceD = ", ";
  protected final String closeParenSpaceA = " );";
  protected final String closeParenSpaceB = " );";
  protected final String semicolonI = ";";
  protected final String blockCommentOpen = " /* ";
  protected final String blockCommentClose = " */";
  protected final String openBraceSpace = " {";
  protected final String indentTenSpaces = new StringBuilder(String.valueOf(lineSeparator)).append("          ").toString();
  protected final String selfAssignPrefix = " self = this.";
  /**
   * The emitted text reads a variable named index, which must be in scope where it is placed.
   */
  protected final String getIndexCall = ".get( index )";
  protected final String semicolonJ = ";";
  protected final String lineBreakInSelfBlock = lineSeparator;
  protected final String spaceQ = " ";
  protected final String closeBraceSemicolonB = new StringBuilder(String.valueOf(lineSeparator)).append(";}").toString();
  protected final String indentTwo2 = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  /**
   * Each emitted color constant name starts with an underscore, followed by the inserted name
   * parts and an initializer.
   */
  protected final String privateColorField = new StringBuilder(String.valueOf(lineSeparator)).append("  protected static final Color _").toString();
  protected final String underscoreB = "_";
  protected final String assignSpaceG = " = ";
  protected final String semicolonK = ";";
  protected final String overrideAnnotation = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").toString();
  protected final String indentTwoB = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String publicVoidPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public void ").toString();
  /**
   * The parameter names _msg_xjal and _sender_xjal must match the super call, the two casts and
   * the fireEvent call below, which all refer to them by name.
   */
  protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
  /**
   * The emitted override calls super.onReceive before anything else, so the base handling runs
   * before the casts and before fireEvent.
   */
  protected final String superOnReceiveLine = new StringBuilder(String.valueOf(lineSeparator)).append("    super.onReceive( _msg_xjal, _sender_xjal );").toString();
  protected final String indentFourD = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String lineBreakBeforeMsgDecl = lineSeparator;
  protected final String spaceR = " ";
  protected final String objectTypeB = "Object";
  protected final String msgDeclPrefix = " msg = ";
  protected final String openParenC = "(";
  protected final String closeParenSpaceC = ") ";
  protected final String msgParamName = "_msg_xjal;";
  protected final String indentFourE = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String senderDeclPrefix = " sender = ";
  protected final String openParenD = "(";
  protected final String closeParenSpaceD = ") ";
  protected final String senderParamLine = new StringBuilder("_sender_xjal;").append(lineSeparator).append("    ").toString();
  protected final String lineBreakBeforeFireEvent = lineSeparator;
  protected final String spaceS = " ";
  protected final String indentFourF = new StringBuilder(String.valueOf(lineSeparator)).append("    ").toString();
  protected final String fireEventCall = ".fireEvent( _msg_xjal );";
  /**
   * Unlike most fragments, this one also ends with a line break after the closing brace.
   */
  protected final String closeBraceLineB = new StringBuilder(String.valueOf(lineSeparator)).append("  }").append(lineSeparator).toString();
  protected final String lineBreakMarkupA = lineSeparator;
  protected final String spaceT = " ";
  protected final String lineBreakMarkupB = lineSeparator;
  protected final String assignSpaceH = " = ";
  protected final String lineBreakMarkupC = lineSeparator;
  protected final String spaceU = " ";
  protected final String lineBreakMarkupD = lineSeparator;
  protected final String semicolonL = ";";
  protected final String lineBreakMarkupE = lineSeparator;
  protected final String assignSpaceI = " = ";
  protected final String semicolonM = ";";
  protected final String lineBreakMarkupF = lineSeparator;
  protected final String assignSpaceJ = " = ";
  protected final String lineBreakMarkupG = lineSeparator;
  protected final String spaceV = " ";
  protected final String lineBreakMarkupH = lineSeparator;
  protected final String semicolonN = ";";
  protected final String commaSpaceE = ", ";
  protected final String markupLineStart = new StringBuilder(String.valueOf(lineSeparator)).append("   new MarkupSegmentLine( ").toString();
  protected final String commaSpaceF = ", ";
  protected final String commaSpaceG = ", ";
  protected final String commaSpaceH = ", ";
  protected final String commaSpaceI = ", ";
  protected final String commaSpaceJ = ", ";
  protected final String closeParenCommaLine = "),";
  protected final String markupArcStart = new StringBuilder(String.valueOf(lineSeparator)).append("   new MarkupSegmentArc( ").toString();
  protected final String commaSpaceK = ", ";
  protected final String commaSpaceL = ", ";
  protected final String commaSpaceM = ", ";
  protected final String commaSpaceN = ", ";
  protected final String commaSpaceO = ", ";
  protected final String commaSpaceP = ", ";
  protected final String commaSpaceQ = ", ";
  protected final String commaSpaceR = ", ";
  protected final String commaTabLine = new StringBuilder(",").append(lineSeparator).append("\t\t").toString();
  protected final String commaSpaceS = ", ";
  protected final String commaSpaceT = ", ";
  protected final String commaSpaceU = ", ";
  protected final String commaSpaceV = ", ";
  protected final String commaOnly = ",";
  protected final String tabsLine = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  protected final String commaSpaceW = ", ";
  protected final String commaSpaceX = ", ";
  protected final String commaSpaceY = ", ";
  protected final String commaSpaceZ = ", ";
  protected final String tabsLineB = new StringBuilder(String.valueOf(lineSeparator)).append("\t\t").toString();
  protected final String commaSpaceAA = ", ";
  protected final String zeroArgsSuffix = ", 0, 0, 0";
  protected final String closeParenCommaB = " ),";
  protected final String packageKeyword = "package ";
  protected final String semicolonLine = new StringBuilder(";").append(lineSeparator).toString();
  protected final String lineBreakAfterPackage = lineSeparator;
  /**
   * Two separators leave a blank line between the package statement and the import.
   */
  protected final String importOptquestBlock = new StringBuilder(String.valueOf(lineSeparator)).append(lineSeparator).append("import com.opttek.optquest.*;").append(lineSeparator).toString();
  protected final String importLineBreak = lineSeparator;
  protected final String importEndLineBreak = lineSeparator;
  protected final String spaceW = " ";
  protected final String importTrailLineBreak = lineSeparator;
  protected final String classLineBreak = lineSeparator;
  protected final String publicClassPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
  /**
   * The type argument of ExperimentOptimization is inserted between this fragment and
   * openBraceClassBody, which closes it with ">".
   */
  protected final String extendsExperimentOptimization = " extends ExperimentOptimization<";
  protected final String openBraceClassBody = "> {";
  protected final String indentTwoC = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  /**
   * The instance initializer hands the static array to setCommandLineArguments_xjal each time an
   * instance is constructed. The array is empty unless the field is reassigned before
   * construction.
   */
  protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {").append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator).append("  }").toString();
  protected final String databaseCommentStart = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String databaseFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
  /**
   * Text inserted between these quote fragments lands inside Java string literals unchanged, so
   * any quote or backslash in it must already be escaped.
   */
  protected final String databaseInitPrefix = " = new Database( this, \"";
  protected final String databaseNameSep = "\", ";
  protected final String quoteA = "\"";
  protected final String quoteB = "\"";
  protected final String nullLiteral5 = "null";
  protected final String nullCommaPart = ", null, ";
  protected final String quoteCommaQuote = ", \"";
  protected final String quoteSepQuote = "\", \"";
  protected final String quoteCommaSep = "\", ";
  protected final String databaseArgSeparator = ", ";
  protected final String commaQuote = ", \"";
  protected final String quoteCommaB = "\", ";
  protected final String commaSpaceAC = ", ";
  protected final String closeParenSpaceD2 = " );";
  protected final String databaseBlockEnd = lineSeparator;
  protected final String lineCommentB = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicQueryPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Query ").toString();
  protected final String queryInitPrefix = " = new Query( \"";
  protected final String queryNameSep = "\", ";
  protected final String lineBreakInQueryDatabase = lineSeparator;
  protected final String spaceX = " ";
  protected final String argumentSeparator = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaSpace = "null, ";
  protected final String commaQuoteB = ", \"";
  protected final String quoteLiteral = "\"";
  /**
   * Each row ends with "},". Java accepts a trailing comma after the last row of an array
   * initializer, so the last row needs no special case.
   */
  protected final String newStringArrayStart = ", new String[][] {";
  protected final String mappingRowStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { \"").toString();
  protected final String quoteSepQuoteB = "\", \"";
  protected final String quoteRowEnd = "\" },";
  /**
   * "} ) {" closes the row array and the constructor arguments, then opens an anonymous subclass
   * body that holds the overrides.
   */
  protected final String createNewRowElementBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public Object createNewRowElementInstance_xjal() {").toString();
  /**
   * index is the collection size before the new element is created. With 3 elements it is 3, the
   * next free position.
   */
  protected final String indexDeclPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("      int index = ").toString();
  protected final String sizeCall = ".size();";
  protected final String bodyIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String elementDeclPrefix = " element = instantiate_";
  protected final String instantiatePart = new StringBuilder("_xjal( index );").append(lineSeparator).append("      setupParameters_").toString();
  protected final String elementAddAndReturnPart = new StringBuilder("_xjal( element, index, null );").append(lineSeparator).append("      return element;").toString();
  /**
   * Alternative body that throws instead of creating a row. The message is inserted inside a
   * string literal, so it must already be escaped.
   */
  protected final String throwUnsupportedPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffix = "\");";
  protected final String collectionItemIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String itemDeclPrefix = " item = new ";
  protected final String newCallSuffix = "();";
  protected final String collectionItemAssignIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String addItemReturn = new StringBuilder(".add( item );").append(lineSeparator).append("      return item;").toString();
  protected final String throwUnsupportedPrefixB = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffixB = "\");";
  protected final String registerNewRowElementBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    }").append(lineSeparator).append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void registerNewRowElement_xjal(Object element, boolean startAgents) {").toString();
  protected final String indentSixG = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
  protected final String objectDeclPrefix = " object = (";
  /**
   * doBeforeCreate receives size() - 1, which is the element's position only if the element is
   * already in the collection. With 4 elements it passes 3; with none it passes -1.
   */
  protected final String castElementPart = new StringBuilder(") element;").append(lineSeparator).append("      doBeforeCreate_").toString();
  protected final String doBeforeCreateCall = "_xjal( object, ";
  /**
   * Order in the emitted code is doBeforeCreate, then create(), then start(), and start() runs
   * only when startAgents is true.
   */
  protected final String createStartAgentsBlock = new StringBuilder(".size() - 1, null );").append(lineSeparator).append("      object.create();").append(lineSeparator).append("      if (startAgents) {").append(lineSeparator).append("        object.start();").append(lineSeparator).append("      }").toString();
  protected final String throwUnsupportedPrefixC = new StringBuilder(String.valueOf(lineSeparator)).append("      throw new UnsupportedOperationException(\"").toString();
  protected final String throwUnsupportedSuffixC = "\");";
  protected final String closeBraceIndentFour = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
  protected final String closeAnonClass = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String closeParenSpaceE = " );";
  protected final String lineBreakAfterQuery = lineSeparator;
  protected final String lineCommentC = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  /**
   * The key and value type names are inserted twice, once in the field type and once in the
   * constructor, and the two must match for the emitted declaration to compile.
   */
  protected final String keyValueTableFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public KeyValueTable<").toString();
  protected final String genericCommaSpace = ", ";
  protected final String genericCloseSpace = "> ";
  protected final String keyValueTableInit = " = new KeyValueTable<";
  protected final String genericCommaB = ", ";
  protected final String keyValueTableNameStart = ">( \"";
  protected final String keyValueTableSep = "\", ";
  protected final String lineBreakInKeyValueTableDatabase = lineSeparator;
  protected final String spaceY = " ";
  protected final String commaLineC = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaB = "null, ";
  protected final String quoteC = "\"";
  protected final String quoteSepQuoteC = "\", \"";
  protected final String quoteSepQuoteD = "\", \"";
  protected final String quoteSemicolonLine = "\" );";
  protected final String lineBreakAfterKeyValueTable = lineSeparator;
  protected final String insertCommentStart = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String insertFieldStart = new StringBuilder(String.valueOf(lineSeparator)).append("  public Insert ").toString();
  protected final String insertInitPrefix = " = new Insert( \"";
  protected final String insertNameSep = "\", ";
  protected final String insertDatabaseCodeStart = lineSeparator;
  protected final String spaceZ = " ";
  protected final String commaLineD = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaC = "null, ";
  protected final String quoteD = "\"";
  /**
   * Insert takes two string arrays, each entry quoted and followed by a comma. The trailing comma
   * after the last entry is legal in a Java array initializer.
   */
  protected final String quoteNewStringArray = "\", new String[] {";
  protected final String indentFourG = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
  protected final String quoteCommaLine = "\",";
  protected final String closeRowsNewArray = new StringBuilder(String.valueOf(lineSeparator)).append("  }, new String[] {").toString();
  protected final String indentFourH = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
  protected final String quoteCommaLineB = "\",";
  /**
   * The anonymous override delegates to a private _..._evaluateValues method. The same name is
   * inserted here, in evaluateCallLine, and in privateEvalMethodPrefix/evaluateValuesSignature, so
   * the three must agree.
   */
  protected final String evaluateValuesBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] values) {").append(lineSeparator).append("      _").toString();
  protected final String evaluateCallLine = new StringBuilder("_evaluateValues(values);").append(lineSeparator).append("    }").toString();
  protected final String closeAnonClassB = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String indentTwoD = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String privateEvalMethodPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private void _").toString();
  protected final String evaluateValuesSignature = "_evaluateValues(Object[] values) {";
  /**
   * The slot index and the value expression are inserted between these pieces. The semicolon
   * follows on a new line (semicolonO), keeping it outside any trailing // comment in the
   * expression.
   */
  protected final String valuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    values[ ").toString();
  protected final String valuesAssignSep = " ] = ";
  protected final String semicolonO = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String closeBraceIndentTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  protected final String insertsBlockEnd = lineSeparator;
  protected final String lineCommentE = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicUpdatePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public Update ").toString();
  protected final String updateInitPrefix = " = new Update( \"";
  protected final String updateNameSep = "\", ";
  protected final String lineBreakInUpdateDatabase = lineSeparator;
  protected final String spaceAA = " ";
  protected final String commaLineE = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
  protected final String nullCommaD = "null, ";
  protected final String quoteE = "\"";
  protected final String quoteSepQuoteE = "\", \"";
  protected final String quoteNewStringArrayB = "\", new String[][] {";
  protected final String updateRowStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { ").toString();
  protected final String quoteF = "\"";
  protected final String quoteCommaB2 = "\", ";
  protected final String rowEndComma = " },";
  /**
   * The Update override fills two arrays: keyValues one index at a time, and updateValues by row
   * and column through updateValuesIndexSep.
   */
  protected final String evaluateKeyValuesBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator).append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {").append(lineSeparator).append("      _").toString();
  protected final String evaluateKeyValuesCall = new StringBuilder("_evaluateValues(keyValues, updateValues);").append(lineSeparator).append("    }").toString();
  protected final String closeAnonClassC = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
  protected final String indentTwoE = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String privateEvalKeyValuesPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  private void _").toString();
  protected final String evaluateKeyValuesSignature = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
  /**
   * keyValues slots come before updateValues slots in this fragment order. Each assignment again
   * ends with a semicolon on its own line.
   */
  protected final String keyValuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    keyValues[ ").toString();
  protected final String keyValuesAssignSep = " ] = ";
  protected final String semicolonP = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String updateValuesAssignPrefix = new StringBuilder(String.valueOf(lineSeparator)).append("    updateValues[ ").toString();
  protected final String updateValuesIndexSep = " ][ ";
  protected final String updateValuesAssignSep = " ] = ";
  protected final String semicolonQ = new StringBuilder(String.valueOf(lineSeparator)).append(";").toString();
  protected final String closeBraceIndentTwoB = new StringBuilder(String.valueOf(lineSeparator)).append("  }").toString();
  protected final String lineBreakAfterUpdate = lineSeparator;
  protected final String lineCommentF = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicTextFilePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public TextFile ").toString();
  protected final String textFileInitPrefix = " = new TextFile( this, \"";
  protected final String textFileNameSep = "\", ";
  protected final String textFileUrlSep = ", \"";
  protected final String quoteG = "\"";
  /**
   * The file name is wrapped in a createURL_xjal call here, as an alternative to passing it as a
   * plain quoted string.
   */
  protected final String createUrlCallPrefix = "createURL_xjal(\"";
  protected final String createUrlCallSuffix = "\")";
  protected final String commaSpaceAD = ", ";
  protected final String nullLiteralB = "null";
  protected final String quoteH = "\"";
  protected final String quoteI = "\"";
  protected final String commaSpaceAE = ", ";
  protected final String closeParenSpaceF = " );";
  protected final String lineBreakAfterTextFile = lineSeparator;
  protected final String lineCommentG = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
  protected final String publicExcelFilePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  public ExcelFile ").toString();
  protected final String excelFileInitPrefix = " = new ExcelFile( ";
  /**
   * A class name goes before ".this", forming a qualified this. It names the enclosing instance of
   * that class, even when the code sits inside nested code.
   */
  protected final String excelThisSep = ".this, \"";
  protected final String excelSheetSep = "\", \"";
  protected final String excelFileNameSep = "\", ";
  protected final String closeParenSpaceG = " );";
  protected final String lineBreakAfterExcelFile = lineSeparator;
  protected final String indentTwoF = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String elementDescriptorsDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ").toString();
  protected final String classLiteralLine = new StringBuilder(".class );").append(lineSeparator).append("  ").toString();
  protected final String indentTwoG = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
  protected final String getElementDescriptorsOverride = new StringBuilder(String.valueOf(lineSeparator)).append("  @Override").append(lineSeparator).append("  public Map<String, IElementDescriptor> getElementDesciptors() {").append(lineSeparator).append("    return elementDesciptors_xjal;").append(lineSeparator).append("  }").toString();
  protected final String lineCommentH = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String  lineSeparatorIndent                 = lineSeparator + "  ";

    protected final String  spaceBeforeName                     = space;
    protected final String  staticModifier                      = "static ";
    protected final String  finalModifier                       = "final ";
    protected final String  transientModifier                   = "transient ";
    protected final String  lineBreakDecl                       = lineSeparator;
    protected final String  spaceAfterModifier                  = space;
    protected final String  lineBreakBeforeMember               = lineSeparator;
    protected final String  objectTypeName                      = "Object";
    protected final String  spaceBeforeAssign                   = space;
    protected final String  assignOperator                      = " = ";
    protected final String  lineBreakAfterAssign                = lineSeparator;
    protected final String  spaceBeforeSemicolon                = space;
    protected final String  semicolon3                          = ";";
    protected final String  assignOperatorSpaced                = " = ";
    /**
     * A line comment ends at the next line terminator. The text after "// " must be a single line,
     * or the remainder becomes code.
     */
    protected final String  semicolonLineComment                = "; // ";
    protected final String  semicolonEnd                        = ";";
    protected final String  lineBreakAfterSemicolon             = lineSeparator;

    /**
     * The inserted comment text must be a single line, for the same reason as with
     * semicolonLineComment.
     */
    protected final String  lineBreakCommentIndent              = lineSeparator + "  // ";
    protected final String  lineBreakIndent2                    = lineSeparator + "  ";
    protected final String  spaceBeforeType                     = space;
    protected final String  staticModifier2                     = "static ";
    protected final String  lineBreakAfterKeyword               = lineSeparator;
    protected final String  spaceBeforeInit                     = space;
    protected final String  genericOpen2                        = "<";
    protected final String  lineBreakAfterGeneric               = lineSeparator;
    protected final String  spaceBeforeComma                    = space;
    protected final String  commaSeparator                      = ", ";
    protected final String  lineBreakBeforeArgs                 = lineSeparator;
    protected final String  spaceAfterComma                     = space;
    protected final String  objectTypeName2                     = "Object";
    protected final String  genericClose2                       = ">";
    protected final String  spaceBeforeNew                      = space;
    protected final String  assignNew                           = " = new ";
    protected final String  emptyCallEnd                        = "();";
    protected final String  lineBreakAfterCtor                  = lineSeparator;

    protected final String  lineBreakCommentIndent2             = lineSeparator + "  // ";
    protected final String  lineBreakBeforeField                = lineSeparator;
    protected final String  lineBreakIndent3                    = lineSeparator + "  ";
    protected final String  spaceBeforeStatic                   = space;
    protected final String  staticModifier3                     = "static ";
    protected final String  lineBreakBeforeMethod               = lineSeparator;
    protected final String  spaceBeforeTypeName                 = space;
    protected final String  lineBreakBeforeVoid                 = lineSeparator;
    protected final String  voidType                            = "void";
    protected final String  spaceBeforeParen                    = space;
    protected final String  openParenSpaced                     = "( ";
    protected final String  closeParenBrace                     = " ) { ";
    protected final String  lineBreakBeforeBody                 = lineSeparator;
    protected final String  lineBreakBeforeBody2                = lineSeparator;
    protected final String  spaceBeforeBrace                    = space;
    protected final String  closeBraceIndent2                   = lineSeparator + "  }";
    protected final String  lineBreakCommentIndent3             = lineSeparator + "  // ";
    protected final String  lineBreakAfterBody                  = lineSeparator;

    protected final String  lineBreakIndent4                    = lineSeparator + "  ";
    /**
     * Each array is a private static final field set by a static method of the same name. Java
     * allows this because fields and methods have separate namespaces. For a function named "tf",
     * this fragment and the next two give "private final static double[] _tf_Arguments_xjal =
     * _tf_Arguments_xjal();".
     */
    protected final String  argsArrayDeclPrefix                 = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayAssign                     = "_Arguments_xjal = _";
    protected final String  argsArrayCall                       = "_Arguments_xjal();";

    protected final String  lineBreakIndent5                    = lineSeparator + "  ";
    protected final String  valuesArrayDeclPrefix               = lineSeparator
                                                                        + "  private final static double[] _";
    /**
     * The method body starts on a new line with four-space indent, two more than member level. For
     * arguments 1 and 2 the result is "private final static double[] _tf_Arguments_xjal() {", then
     * "return new double[] { 1, 2 };", then "}".
     */
    protected final String  argsArrayMethodHeader               = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace2                         = ", ";
    protected final String  argsArrayMethodTail                 = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent6                    = lineSeparator + "  ";
    protected final String  valuesArrayDeclPrefix2              = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign                   = "_Values_xjal = _";
    protected final String  valuesArrayCall                     = "_Values_xjal();";

    protected final String  lineBreakIndent7                    = lineSeparator + "  ";
    protected final String  arrayDeclPrefix3                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader             = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace3                         = ", ";
    protected final String  valuesArrayMethodTail               = " };" + lineSeparator + "  }";

    protected final String  javadocStart2                       = lineSeparator + lineSeparator
                                                                        + "  /**" + lineSeparator + "   * ";
    protected final String  javadocEnd                          = lineSeparator + "   */" + lineSeparator + "  ";
    protected final String  spaceBeforeStatic2                  = space;
    protected final String  staticModifier4                     = "static ";
    protected final String  tableFunctionFinalDecl              = "final TableFunction ";
    /**
     * When staticModifier4 is used, the static _Arguments_xjal and _Values_xjal arrays referenced
     * here must be emitted earlier in the generated class. A static initializer may not refer by
     * simple name to a static field declared after it.
     */
    protected final String  tableFunctionAssign                 = " = new TableFunction( _";
    protected final String  tableFunctionArgsRef                = "_Arguments_xjal, _";
    protected final String  tableFunctionValuesRef              = "_Values_xjal, ";
    protected final String  indentSevenSpaces                   = lineSeparator + "       ";

    protected final String  commaSpace4                         = ", ";
    protected final String  commaSpace5                         = ", ";
    protected final String  comma                               = ",";
    protected final String  indentSevenSpaces2                  = lineSeparator + "       ";
    protected final String  closeParenSemicolonSpaced           = " );";
    protected final String  tableFunctionType                   = "TableFunction ";
    protected final String  semicolon22                         = ";";
    protected final String  lineBreakIndent8                    = lineSeparator + "  ";

    protected final String  lineBreakIndent9                    = lineSeparator + "  ";
    protected final String  spaceBeforeStatic3                  = space;
    protected final String  staticModifier5                     = "static ";
    protected final String  finalDoubleDecl                     = "final double ";
    /**
     * Produces a one-line wrapper such as "final double f( double x ) { return tf.get( x ); }".
     */
    protected final String  functionBodyDoubleX                 = "( double x ) { return ";
    protected final String  getXClose                           = ".get( x ); }";
    protected final String  lineBreakCommentIndent4             = lineSeparator + "  // ";

    protected final String  lineBreakIndent10                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix4                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayAssign2                    = "_Arguments_xjal = _";
    protected final String  argsArrayCall2                      = "_Arguments_xjal();";

    protected final String  lineBreakIndent11                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix5                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  argsArrayMethodHeader2              = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace6                         = ", ";
    protected final String  argsArrayMethodTail2                = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent12                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix6                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign2                  = "_Values_xjal = _";
    protected final String  valuesArrayCall2                    = "_Values_xjal();";

    protected final String  lineBreakIndent13                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix7                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader2            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace7                         = ", ";
    protected final String  valuesArrayMethodTail2              = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent14                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix               = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracketUnderscore              = "[] _";
    protected final String  valuesArrayAssign3                  = "_Values_xjal = _";
    protected final String  valuesArrayCall3                    = "_Values_xjal();";

    protected final String  lineBreakIndent15                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix2              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket2                       = "[] _";
    /**
     * The element type goes between this fragment and arrayInit. It must be assignable to the
     * array type declared through objectArrayDeclPrefix2, or the generated method will not
     * compile.
     */
    protected final String  valuesArrayMethodHeader3            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new ";
    protected final String  arrayInit                           = "[] { ";
    protected final String  commaSpace8                         = ", ";
    protected final String  commaSpace9                         = ", ";
    protected final String  arrayMethodTail3                    = " };" + lineSeparator + "  }";

    protected final String  customDistErrorHeader               = lineSeparator + "  {" + lineSeparator
                                                                        + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
    protected final String  customDistErrorTail                 = " has undefined options list and/or options\");"
                                                                        + lineSeparator + "  }";

    protected final String  lineBreakIndent16                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix3              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket3                       = "[] _";
    protected final String  argsArrayAssign3                    = "_Arguments_xjal = _";
    protected final String  argsArrayCall3                      = "_Arguments_xjal();";

    protected final String  lineBreakIndent17                   = lineSeparator + "  ";
    protected final String  objectArrayDeclPrefix4              = lineSeparator
                                                                        + "  private final static ";
    protected final String  arrayBracket4                       = "[] _";
    protected final String  argsArrayMethodHeader3              = "_Arguments_xjal() {" + lineSeparator
                                                                        + "    return new ";
    protected final String  arrayInit2                          = "[] { ";
    protected final String  dot4                                = ".";
    protected final String  commaSpace10                        = ", ";
    protected final String  arrayMethodTail4                    = " };" + lineSeparator + "  }";

    protected final String  lineBreakIndent18                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix8                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayAssign4                  = "_Values_xjal = _";
    protected final String  valuesArrayCall4                    = "_Values_xjal();";

    protected final String  lineBreakIndent19                   = lineSeparator + "  ";
    protected final String  arrayDeclPrefix9                    = lineSeparator
                                                                        + "  private final static double[] _";
    protected final String  valuesArrayMethodHeader4            = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new double[] { ";
    protected final String  commaSpace11                        = ", ";
    protected final String  arrayMethodTail5                    = " };" + lineSeparator + "  }";

    protected final String  javadocStart22                      = lineSeparator + lineSeparator
                                                                        + "  /**" + lineSeparator + "   * ";
    protected final String  javadocEnd2                         = lineSeparator + "   */";
    protected final String  publicModifierPrefix                = lineSeparator + "  public ";
    protected final String  spaceBeforeName2                    = space;
    protected final String  assignNew2                          = " = new ";
    protected final String  openParenSpace22                    = "( ";
    protected final String  underscore2                         = "_";
    protected final String  argsRef2                            = "_Arguments_xjal, _";
    protected final String  valuesRef                           = "_Values_xjal";
    protected final String  underscore22                        = "_";
    protected final String  argsRef3                            = "_Arguments_xjal, _";
    protected final String  valuesRef2                          = "_Values_xjal, ";
    protected final String  underscore3                         = "_";
    protected final String  valuesRef3                          = "_Values_xjal";
    protected final String  closeParenSemicolon2                = " );";

    protected final String  publicModifierPrefix2               = lineSeparator + "  public ";
    protected final String  spaceBeforeReturn                   = space;
    protected final String  semicolon33                         = ";";
    protected final String  lineBreakAfterPublic                = lineSeparator;

    protected final String  publicPrefix3                       = lineSeparator + "  public ";
    protected final String  spaceBeforeReturn2                  = space;
    protected final String  returnOpen                          = "() { return ";
    protected final String  dot2                                = ".";
    protected final String  openParen3                          = "(";
    protected final String  returnCloseBrace                    = "); }";

    protected final String  publicStaticPrefix                  = lineSeparator + "  public static ";
    protected final String  spaceBeforeRandom                   = space;
    /**
     * The generated method is static and takes its random generator as a parameter, so each call
     * uses the caller's Random.
     */
    protected final String  randomReturn                        = "( Random rng ) { return ";
    protected final String  dot3                                = ".";
    protected final String  randomCallEnd                       = "( rng ); }";

    protected final String  lineSeparator2                      = lineSeparator;
    protected final String  publicPrefix4                       = lineSeparator + "  public ";
    protected final String  spaceBeforeNewField                 = space;
    protected final String  assignNew3                          = " = new ";
    /**
     * The generated constructor receives the enclosing object as its first argument. The fragments
     * up to closeParenSemicolon3 supply the rest of the argument list in order.
     */
    protected final String  thisCtorStart                       = "(" + lineSeparator + "    this, ";
    protected final String  comma2                              = ", ";
    protected final String  comma3                              = ", ";
    protected final String  comma4                              = ", ";
    protected final String  comma5                              = ", ";
    protected final String  comma6                              = ", ";
    protected final String  commaUnderscore                     = ", _";
    protected final String  startsCall                          = "_Starts_xjal(), ";
    protected final String  underscore4                         = "_";
    protected final String  endsCall                            = "_Ends_xjal()";
    protected final String  nullLiteral4                        = "null";
    protected final String  commaUnderscore2                    = ", _";
    protected final String  valuesFalse                         = "_Values_xjal(), false, ";
    protected final String  nullLiteral2                        = "null";
    protected final String  underscore5                         = "_";
    protected final String  exceptionsCall                      = "_ExceptionsAnnually_xjal()";
    protected final String  comma7                              = ", ";
    protected final String  trueComma                           = "true, ";
    protected final String  comma8                              = ", ";
    protected final String  closeParenSemicolon3                = " );";

    protected final String  publicPrefix5                       = lineSeparator + "  public ";
    protected final String  spaceBeforeGetter                   = space;
    protected final String  getterHeader                        = "() {" + lineSeparator + "    return ";
    protected final String  getValueClose                       = ".getValue();" + lineSeparator + "  }";

    protected final String  publicDoublePrefix                  = lineSeparator
                                                                        + "  public Double ";
    protected final String  openParenSpace32                    = "( ";
    /**
     * The units type is inserted before " _units". The generated method takes one parameter of
     * that type and returns a boxed Double.
     */
    protected final String  unitsHeader                         = " _units ) {" + lineSeparator
                                                                        + "    return ";
    protected final String  getValueUnits                       = ".getValue( _units );" + lineSeparator
                                                                        + "  }";

    protected final String  lineBreakIndent20                   = lineSeparator + "  ";
    protected final String  longArrayDecl                       = lineSeparator
                                                                        + "  private static long[] _";
    /**
     * Each value carries an L suffix. Without it, any value above 2147483647 would fail to compile
     * as an int literal.
     */
    protected final String  startsArrayMethod                   = "_Starts_xjal() {" + lineSeparator
                                                                        + "    return new long[] { ";
    protected final String  longLiteral                         = "L, ";
    protected final String  comma9                              = ", ";
    /**
     * Unlike the double arrays, this closing fragment has no leading space. A trailing "L, " after
     * the last element still compiles, because Java array initializers accept a trailing comma.
     */
    protected final String  arrayClose                          = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent21                   = lineSeparator + "  ";
    protected final String  longArrayDecl2                      = lineSeparator
                                                                        + "  private static long[] _";
    protected final String  endsArrayMethod                     = "_Ends_xjal() {" + lineSeparator
                                                                        + "    return new long[] { ";
    protected final String  longLiteral2                        = "L, ";
    protected final String  comma10                             = ", ";
    protected final String  arrayClose2                         = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent22                   = lineSeparator + "  ";
    protected final String  objectArrayDecl                     = lineSeparator
                                                                        + "  private static Object[] _";
    protected final String  valuesObjectMethod                  = "_Values_xjal() {" + lineSeparator
                                                                        + "    return new Object[] { ";
    protected final String  comma11                             = ", ";
    protected final String  comma12                             = ", ";
    protected final String  arrayClose3                         = "};" + lineSeparator + "  }";

    protected final String  lineBreakIndent23                   = lineSeparator + "  ";
    protected final String  booleanArrayDecl                    = lineSeparator
                                                                        + "  private static boolean[] _";
    protected final String  exceptionsBooleanMethod             = "_ExceptionsAnnually_xjal() {"
                                                                        + lineSeparator
                                                                        + "    return new boolean[] { ";
    protected final String  comma13                             = ", ";
    protected final String  arrayClose4                         = "};" + lineSeparator + "  }";

    protected final String  lineSeparatorEnd                    = lineSeparator;

    protected final String  lineBreakCommentIndent5             = lineSeparator + "  // ";
    protected final String  javadocStart3                       = lineSeparator + "  /**" + lineSeparator
                                                                        + "   * ";
    protected final String  javadocLine                         = lineSeparator + "   * ";
    protected final String  javadocEnd3                         = lineSeparator + "   */";

    protected final String  lineBreakIndent24                   = lineSeparator + "  ";
    protected final String  dataSetsField                       = lineSeparator
                                                                        + "  public DataSet[] _ds_";
    /**
     * The loop runs in an instance initializer block. That block executes together with the field
     * initializers, in textual order, during construction.
     */
    protected final String  dataSetsInit                        = ";" + lineSeparator
                                                                        + "  {" + lineSeparator + "    _ds_";
    /**
     * A length of 0 yields an empty array, and the loop below then creates no DataSet.
     */
    protected final String  dataSetsArrayNew                    = " = new DataSet[ ";
    protected final String  dataSetsLoop                        = " ];" + lineSeparator
                                                                        + "    for (int _i = 0; _i < _ds_";
    /**
     * The anonymous updater can only capture effectively final locals, and _i changes on every
     * pass. Each pass therefore copies it into a fresh final _idx. With an array length of 3, the
     * three updaters capture 0, 1 and 2.
     */
    protected final String  dataSetsLoop2                       = ".length; _i++) {" + lineSeparator
                                                                        + "      final int _idx = _i;"
                                                                        + lineSeparator + "      _ds_";
    protected final String  dataSetAssign                       = "[ _i ] = new DataSet( ";
    /**
     * _lastUpdateTime starts as NaN, and NaN compares unequal to every double, so the first update
     * always adds a point. Later calls at the same model time return without adding a duplicate.
     */
    protected final String  dataSetUpdaterHeader                = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "        double _lastUpdateTime = Double.NaN;"
                                                                        + lineSeparator
                                                                        + "        @Override" + lineSeparator
                                                                        + "        public void update( DataSet _d ) {"
                                                                        + lineSeparator
                                                                        + "          if ( time() == _lastUpdateTime ) { return; }"
                                                                        + lineSeparator + "          _d.add( time(), ";
    /**
     * Inside the anonymous updater a bare this is the updater itself. The enclosing class name
     * goes before this fragment so the member resolves on the enclosing instance, e.g. "_d.add(
     * time(), Outer.this.x.getData()[ _idx ] );".
     */
    protected final String  thisRef                             = ".this.";
    /**
     * Element i reads index i of the getData() array. That array must be at least as long as the
     * DataSet array created above, or update throws ArrayIndexOutOfBoundsException.
     */
    protected final String  dataSetUpdaterTail                  = ".getData()[ _idx ] );" + lineSeparator
                                                                        + "          _lastUpdateTime = time();"
                                                                        + lineSeparator + "        }";
    /**
     * Closes, in order, the anonymous updater, the DataSet constructor call, the for loop and the
     * initializer block.
     */
    protected final String  dataSetUpdaterClose                 = lineSeparator
                                                                        + "      } );" + lineSeparator
                                                                        + "    }" + lineSeparator + "  }";

    protected final String  javadocStart4                       = lineSeparator + "  /**" + lineSeparator
                                                                        + "   * ";
    protected final String  javadocEnd4                         = lineSeparator + "   */";
    protected final String  lineBreakIndent25                   = lineSeparator + "  ";
    protected final String  dataSetField                        = lineSeparator
                                                                        + "  public DataSet _ds_";
    protected final String  dataSetNew                          = " = new DataSet( ";
    protected final String  dataSetUpdater2                     = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateTime = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( DataSet _d ) {"
                                                                        + lineSeparator
                                                                        + "      if ( time() == _lastUpdateTime ) { return; }"
                                                                        + lineSeparator + "      _d.add( time(), ";
    protected final String  thisRef2                            = ".this.";
    protected final String  dataSetUpdaterTail2                 = " );" + lineSeparator
                                                                        + "      _lastUpdateTime = time();"
                                                                        + lineSeparator + "    }";
    /**
     * Closes the anonymous updater and the single DataSet constructor call. No loop or initializer
     * block is open here.
     */
    protected final String  dataSetUpdaterClose2                = lineSeparator + "  } );";

    protected final String  lineBreakIndent26                   = lineSeparator + "  ";
    protected final String  dataSetField2                       = lineSeparator
                                                                        + "  public DataSet ";
    protected final String  dataSetNew2                         = " = new DataSet( ";
    /**
     * This variant deduplicates on the X value rather than on model time, so several points at one
     * time are all kept as long as their X values differ.
     */
    protected final String  dataSetUpdaterX                     = ", new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateX = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( DataSet _d ) {"
                                                                        + lineSeparator + "      if ( ";
    /**
     * The tested X text is placed between "if ( " and this fragment. A NaN X never equals
     * _lastUpdateX, so points with NaN X are never skipped as duplicates.
     */
    protected final String  updateCheck                         = " == _lastUpdateX ) { return; }";
    protected final String  addDataSetLine                      = lineSeparator + "      _d.add( ";
    protected final String  underscore6                         = "_";
    protected final String  xValueSuffix                        = "_XValue()";
    protected final String  commaUnderscore3                    = ", _";
    protected final String  yValueSuffix2                       = "_YValue() );" + lineSeparator
                                                                        + "      _lastUpdateX = ";
    protected final String  updaterClose                        = ";" + lineSeparator + "    }";
    protected final String  updaterEndCall                      = lineSeparator + "  } );";

    protected final String  javadocStart5                       = lineSeparator
                                                                        + "  /**"
                                                                        + lineSeparator + "   * <i>";
    /**
     * Javadoc reads the text between the <i> tags as HTML, so a "<" or "&" in an inserted
     * expression may not render as written.
     */
    protected final String  javadocEnd5                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent27                   = lineSeparator + "  ";
    protected final String  privateDoubleX                      = lineSeparator
                                                                        + "  private double _";
    protected final String  xValueMethod                        = "_XValue() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator4                      = lineSeparator;
    protected final String  spaceBeforeValue                    = space;
    /**
     * The semicolon goes on its own line so that an inserted expression ending in a // comment
     * cannot swallow it. For the text "a + b // total" the method body becomes "return ", a line
     * break, " a + b // total", then a new line holding ";".
     */
    protected final String  valueReturnEnd                      = lineSeparator + ";" + lineSeparator + "  }";

    protected final String  javadocStart6                       = lineSeparator
                                                                        + "  /**"
                                                                        + lineSeparator + "   * <i>";
    protected final String  javadocEnd6                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent28                   = lineSeparator + "  ";
    protected final String  privateDoubleY                      = lineSeparator
                                                                        + "  private double _";
    protected final String  yValueMethod                        = "_YValue() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator5                      = lineSeparator;
    protected final String  spaceBeforeValue2                   = space;
    /**
     * Same as valueReturnEnd but with a trailing line break, so the next declaration starts on a
     * fresh line.
     */
    protected final String  valueReturnEndLine                  = lineSeparator + ";" + lineSeparator
                                                                        + "  }" + lineSeparator;
    protected final String  dataSetField3                       = lineSeparator
                                                                        + "  public DataSet ";
    protected final String  dataSetNew3                         = " = new DataSet( ";
    protected final String  statisticsDiscreteField             = lineSeparator
                                                                        + "  public StatisticsDiscrete ";
    protected final String  statisticsDiscreteNew               = " = new StatisticsDiscrete(";
    protected final String  statisticsContinuousField           = lineSeparator
                                                                        + "  public StatisticsContinuous ";
    protected final String  statisticsContinuousNew             = " = new StatisticsContinuous(";
    /**
     * The updater's parameter type is inserted after "update( ", so one template serves both
     * StatisticsDiscrete and StatisticsContinuous.
     */
    protected final String  updaterX2                           = " new DataUpdater_xjal() {"
                                                                        + lineSeparator
                                                                        + "    double _lastUpdateX = Double.NaN;"
                                                                        + lineSeparator + "    @Override"
                                                                        + lineSeparator
                                                                        + "    public void update( ";
    protected final String  updaterParam                        = " _d ) {" + lineSeparator
                                                                        + "      if ( ";
    protected final String  updateCheckValue                    = " == _lastUpdateX ) { return; }"
                                                                        + lineSeparator + "      _d.add( _";
    protected final String  valueSuffix                         = "_Value()";
    /**
     * Optional second argument to add: the current model time, placed after the value.
     */
    protected final String  timeCall                            = ", time()";
    protected final String  updateAssignX                       = " );" + lineSeparator
                                                                        + "      _lastUpdateX = ";
    protected final String  updaterClose2                       = ";" + lineSeparator + "    }";
    /**
     * Closes the updater and the constructor call, then opens the Javadoc of the _Value method
     * that follows.
     */
    protected final String  updaterEndJavadoc                   = lineSeparator + "  } );"
                                                                        + lineSeparator + "  "
                                                                        + lineSeparator
                                                                        + "  /**" + lineSeparator
                                                                        + "   * <i>";
    protected final String  javadocEnd7                         = "</i>" + lineSeparator + "   */";
    protected final String  lineBreakIndent29                   = lineSeparator + "  ";
    protected final String  privateDoubleValue                  = lineSeparator
                                                                        + "  private double _";
    protected final String  valueMethod                         = "_Value() {" + lineSeparator
                                                                        + "    return ";
    protected final String  lineSeparator6                      = lineSeparator;
    protected final String  spaceBeforeValue3                   = space;
    protected final String  valueReturnEnd2                     = lineSeparator + ";" + lineSeparator
                                                                        + "  }";
    protected final String  closeParenSemicolon4                = ");";
    protected final String  lineBreakIndent30                   = lineSeparator + "  ";
    protected final String  protectedDoubleArray                = lineSeparator
                                                                        + "  protected static double[] _";
    /**
     * The envelope array is static, so every instance of the generated class shares one copy.
     */
    protected final String  envelopesDecl                       = "_envelopes = new double[] {";
    protected final String  comma14                             = ", ";
    protected final String  arrayInitClose                      = "};";
    protected final String  histogram2DField                    = lineSeparator
                                                                        + "  public Histogram2DData ";
    protected final String  histogram2DNew                      = " = new Histogram2DData( ";
    protected final String  comma15                             = ", ";
    protected final String  lineSeparator7                      = lineSeparator;
    protected final String  spaceBeforeHist                     = space;
    /**
     * The comma leads the next line for the same reason the semicolons after inserted expressions
     * do: an argument ending in a // comment would otherwise hide it.
     */
    protected final String  commaSpace12                        = lineSeparator + ", ";
    protected final String  lineSeparator8                      = lineSeparator;
    protected final String  spaceBeforeHist2                    = space;
    protected final String  commaSpace13                        = lineSeparator + ", ";
    protected final String  comma16                             = ", ";
    protected final String  lineSeparator9                      = lineSeparator;
    protected final String  spaceBeforeHist3                    = space;
    protected final String  commaSpace14                        = lineSeparator + ", ";
    protected final String  lineSeparator10                     = lineSeparator;
    protected final String  spaceBeforeHist4                    = space;
    protected final String  commaSpace15                        = lineSeparator + ", ";
    protected final String  underscore7                         = "_";
    protected final String  envelopesRef                        = "_envelopes";
    protected final String  nullLiteral3                        = "null";
    protected final String  histogramSmartField                 = lineSeparator
                                                                        + "  public HistogramSmartData ";
    protected final String  histogramSmartNew                   = " = new HistogramSmartData( ";
    protected final String  comma17                             = ", ";
    protected final String  lineSeparator11                     = lineSeparator;
    protected final String  spaceBeforeHist5                    = space;
    protected final String  commaSpace16                        = lineSeparator + ", ";
    protected final String  histogramSimpleField                = lineSeparator
                                                                        + "  public HistogramSimpleData ";
    protected final String  histogramSimpleNew                  = " = new HistogramSimpleData( ";
    protected final String  comma18                             = ", ";
    protected final String  lineSeparator12                     = lineSeparator;
    protected final String  spaceBeforeHist6                    = space;
	/**
	 * The comma begins the next line, so a list broken across lines keeps the separator at line
	 * start.
	 */
	protected final String lineSeparatorComma = lineSeparator + ", ";
	protected final String lineSeparatorAlias8 = lineSeparator;
	protected final String blankSpace = " ";
	protected final String lineSeparatorCommaTwo = lineSeparator + ", ";
	protected final String commaSpace = ", ";
	protected final String commaSeparatorOne = ", ";
	protected final String commaSeparatorTwo = ", ";
	/**
	 * _lastUpdateX starts as NaN, and NaN == x is always false, so the first update always adds a
	 * value. After that, repeated calls with the same x return early. For x expression time() and
	 * name h, the fragments produce "if ( time() == _lastUpdateX ) { return; }", then "_d.add(
	 * _h_Value() ); _lastUpdateX = time();".
	 */
	protected final String histogramUpdaterOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + 
	lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + 
	"      if ( ";


	protected final String histogramUpdateCheckOpen = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";


	/**
	 * The "_Value()" suffix here must match the getter emitted through privateDoubleFieldOpen and
	 * getterValueOpen, or the generated call will not compile.
	 */
	protected final String histogramAssignPrefix = "_Value() );" + lineSeparator + "      _lastUpdateX = ";


	protected final String histogramUpdaterClose = ";" + lineSeparator + "    }";


	protected final String javadocHistogramOpen = lineSeparator + "  } );" + 
		lineSeparator + "  " + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseOne = "</i>" + lineSeparator + "   */";


	protected final String indentOne = lineSeparator + "  ";


	protected final String privateDoubleFieldOpen = lineSeparator + "  private double _";


	protected final String getterValueOpen = "_Value() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasTwo = lineSeparator;
	protected final String spaceTwo = " ";


	/**
	 * The expression is closed on a line of its own. A user expression ending in a // comment
	 * therefore cannot swallow the semicolon or the closing brace.
	 */
	protected final String fieldCloseBlock = lineSeparator + ";" + lineSeparator + "  }";


	protected final String closeParenSemicolon = " );";


	/**
	 * This variant leaves the parameter type of update open. The caller inserts the type before
	 * histogramIfOpen, which supplies " _d ) {".
	 */
	protected final String histogramUpdateParamOpen = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + 
	lineSeparator + "    @Override" + lineSeparator + "    public void update( ";


	protected final String histogramIfOpen = " _d ) {" + lineSeparator + "      if ( ";


	/**
	 * The add arguments are built either from the "_XValue()" / "_YValue()" getters or from the
	 * "0" literals that follow. The getter names must match xValueReturnOpen and yValueReturnOpen.
	 */
	protected final String histogramAddOpen = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";


	protected final String underscoreOne = "_";


	protected final String xValueSuffix2 = "_XValue()";


	protected final String zeroLiteralOne = "0";


	protected final String commaSeparatorThree = ", ";


	protected final String underscoreTwo = "_";


	protected final String yValueSuffix = "_YValue()";


	protected final String zeroLiteralTwo = "0";


	protected final String histogramAssignOpen = " );" + lineSeparator + "      _lastUpdateX = ";


	protected final String blockEndSemi = ";" + lineSeparator + "    }";


	protected final String dataXValueGetterOpen = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + 
	"      return ";


	protected final String getterEndBlock = ";" + lineSeparator + "    }";


	protected final String histogramClose = lineSeparator + "  } );";


	protected final String javadocOpenTwo = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseTwo = "</i>" + lineSeparator + "   */";


	protected final String indentTwo = lineSeparator + "  ";


	protected final String privateDoubleOpenTwo = lineSeparator + "  private double _";


	protected final String xValueReturnOpen = "_XValue() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasThree = lineSeparator;
	protected final String spaceThree = " ";


	protected final String fieldCloseTwo = lineSeparator + ";" + lineSeparator + "  }";


	protected final String javadocOpenThree = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseThree = "</i>" + lineSeparator + "   */";


	protected final String indentThree = lineSeparator + "  ";


	protected final String privateDoubleOpenThree = lineSeparator + "  private double _";


	protected final String yValueReturnOpen = "_YValue() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasFour = lineSeparator;
	protected final String spaceFour = " ";


	protected final String fieldCloseThree = lineSeparator + ";" + lineSeparator + "  }";


	protected final String closeParenSemicolonTwo = " );";


	protected final String indentFour = lineSeparator + "  ";


	protected final String lineCommentOne = lineSeparator + "  // ";


	protected final String viewAreaFieldOpen = lineSeparator + "  public ViewArea ";


	protected final String viewAreaInit = " = new ViewArea( this, ";


	protected final String nullLiteral = "null";


	protected final String quoteOpen = "\"";


	protected final String quoteClose = "\"";


	protected final String commaSeparatorFour = ", ";


	protected final String commaSeparatorFive = ", ";


	protected final String commaSeparatorSix = ", ";


	protected final String commaSeparatorSeven = ", ";


	protected final String closeParenSemicolonThree = " );";


	/**
	 * The origin area's name is wrapped in "[...]" inside the string literal, and its first two
	 * coordinates are fixed at 0, 0.
	 */
	protected final String originViewAreaOpen = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";


	protected final String originViewAreaTail = "]\", 0, 0, ";


	protected final String commaSeparatorEight = ", ";


	protected final String closeParenSemicolonFour = " );";


	protected final String indentFive2 = lineSeparator + "  ";


	protected final String namedViewAreaOpen = lineSeparator + "  public ViewArea _";


	protected final String viewAreaSuffixInit = "_VA = new ViewArea( this, \"[";


	protected final String viewAreaBracketTail = "]\", ";


	protected final String commaSeparatorNine = ", ";


	protected final String commaSeparatorTen = ", ";


	protected final String commaSeparatorEleven = ", ";


	protected final String closeParenSemicolonFive = " );";


	protected final String overrideAnnotation2 = lineSeparator + "  @Override";


	protected final String indentSix2 = lineSeparator + "  ";


	/**
	 * The map is filled only when _output is non-null. The count is still returned either way.
	 * With two areas the tail reads "return 2 + super.getViewAreas( _output );".
	 */
	protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";


	protected final String putViewAreaOpen = lineSeparator + "      _output.put( \"";


	/**
	 * The key is written inside quotes and the value as "this." plus a field name. The name must
	 * match a field declared with namedViewAreaOpen, which adds "_" before and "_VA" after the
	 * name.
	 */
	protected final String putViewAreaThis = "\", this.";


	protected final String putClose = " );";


	protected final String putViewAreaOpenTwo = lineSeparator + "      _output.put( \"";


	protected final String putViewAreaThisTwo = "\", this.";


	protected final String putCloseTwo = " );";


	protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";


	protected final String superViewAreasTail = " + super.getViewAreas( _output );" + lineSeparator + "  }";


	protected final String indentSeven2 = lineSeparator + "  ";


	protected final String fontFieldOpen = lineSeparator + "  protected static final Font _";


	protected final String fontAssign = "_Font = ";


	protected final String newFontOpen = "new Font(\"";


	protected final String fontNameEnd = "\", ";


	protected final String commaSeparatorTwelve = ", ";


	protected final String closeParenSpace = " )";


	protected final String semicolonOne = ";";


	protected final String indentEight = lineSeparator + "  ";


	protected final String colorFieldOpenOne = lineSeparator + "  protected static final Color ";


	protected final String equalsSpaced = " = ";


	protected final String semicolonTwo = ";";


	protected final String colorFieldOpenTwo = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedTwo = " = ";


	protected final String semicolonThree = ";";


	protected final String colorFieldOpenThree = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedThree = " = ";


	protected final String semicolonFour = ";";


	protected final String colorFieldOpenFour = lineSeparator + "  protected static final Color ";


	protected final String equalsSpacedFour = " = ";


	protected final String semicolonFive = ";";


	/**
	 * A raw "new Pair[]" is assigned to a Pair<String, Color>[] field, because Java does not allow
	 * creating generic arrays. Each entry ends with " ),". A trailing comma before the closing
	 * "};" is legal in an array initializer, so the last entry needs no special case.
	 */
	protected final String customColorsFieldOpen = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";


	protected final String customColorsInit = "_customColors_xjal = new Pair[] {";


	protected final String customColorEntryOpen = lineSeparator + "    new Pair<String, Color>( \"";


	protected final String customColorEntryName = "\", ";


	protected final String customColorEntryClose = " ),";


	protected final String customColorsEnd = lineSeparator + "  };";


	protected final String javadocOpenFour = lineSeparator + "  " + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseFour = "</i>" + lineSeparator + "   */";


	protected final String indentNine2 = lineSeparator + "  ";


	protected final String privateVoidOpen = lineSeparator + "  private void _";


	protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";


	protected final String shapeParam = " shape";


	protected final String indexParam = ", int index";


	protected final String paramsClose = " ) {";


	/**
	 * Ends a method and leaves a two-space indent open for whatever is appended next.
	 */
	protected final String methodEndIndent = lineSeparator + "  }" + lineSeparator + "  ";


	protected final String indentTen = lineSeparator + "  ";


	protected final String privateDoubleOpenFour = lineSeparator + "  private double _";


	protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";


	/**
	 * Each case returns directly, so there is no fall-through. An index outside the cases reaches
	 * the throw. With a size argument of 3 and _index 5, the message is "Index: 5, size: 3".
	 */
	protected final String switchIndexOpen = " ) {" + lineSeparator + "    switch (_index) {";


	protected final String switchCaseOpen = lineSeparator + "    case ";


	protected final String switchReturnOpen = ": return" + lineSeparator + "      ";


	protected final String lineSeparatorAliasFive = lineSeparator;
	protected final String spaceFive = " ";


	protected final String lineEndSemi = lineSeparator + ";";


	protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";


	/**
	 * This closes the throw expression opened by indexOutOfBoundsThrow. The size expression goes
	 * between the two.
	 */
	protected final String throwClose2 = ");" + lineSeparator + "  }" + lineSeparator + "  ";


	protected final String protectedOpen = lineSeparator + "  protected ";


	protected final String spaceSix = " ";


	protected final String semicolonSix = ";";


	protected final String indentEleven2 = lineSeparator + "  ";


	protected final String javadocOpenFive = lineSeparator + 
	"  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseFive = "</i>" + lineSeparator + "   */";


	protected final String indentTwelve2 = lineSeparator + "  ";


	protected final String privateBooleanOpen = lineSeparator + "  private boolean _";


	protected final String visibleReturnOpen = "_Visible() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasSix = lineSeparator;
	protected final String spaceSeven = " ";


	/**
	 * Closes the visibility getter the same way fieldCloseBlock does: the semicolon goes on its
	 * own line after the expression.
	 */
	protected final String visibleEndIndent = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";


	protected final String javadocOpenSix = lineSeparator + 
	"  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseSix = "</i>" + lineSeparator + "   */";


	protected final String indentThirteen = lineSeparator + "  ";


	protected final String protectedOpenTwo = lineSeparator + "  protected ";


	protected final String spaceUnderscore = " _";


	/**
	 * The generated factory takes the owning agent and a replica index. Its body must declare a
	 * local named "shape", since returnShapeEnd returns that name.
	 */
	protected final String createShapeCallPrefix = "_createShapeWithStaticProperties_xjal( ";


	protected final String agentParamDecl = "final Agent _a, ";


	protected final String indexParamDecl = "final int _index ) {";


	protected final String indentFourteen2 = lineSeparator + "    ";


	protected final String setValueToDefaultCall = ".setValueToDefault();";


	protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";


	protected final String javadocOpenSeven = lineSeparator + 
	lineSeparator + "  /**" + lineSeparator + "   * <i>";


	protected final String javadocCloseSeven = "</i>" + lineSeparator + "   */";


	protected final String indentFifteen = lineSeparator + "  ";


	protected final String privateIntOpen = lineSeparator + "  private int _";


	protected final String replicationReturnOpen = "_Replication() {" + lineSeparator + "    return ";


	protected final String lineSeparatorAliasSeven = lineSeparator;
	protected final String spaceEight = " ";


	protected final String replicationEndBlock = lineSeparator + ";" + lineSeparator + "  }";


	protected final String protectedOpenThree = lineSeparator + 
	lineSeparator + "  protected ";


	protected final String replicatedShapeOpen = "ReplicatedShape<";


	protected final String angleClose = ">";


	protected final String spaceNine = " ";


	protected final String semicolonSeven = ";";


	protected final String protectedOpenFour = lineSeparator + "  protected ";


	protected final String spaceTen = " ";


	protected final String semicolonEight = ";";


	protected final String privateOpen = lineSeparator + 
	lineSeparator + "  private ";


	protected final String arrayFieldOpen = "[] _";


	protected final String arrayOverrideHeader = "_xjal;" + lineSeparator + 
	lineSeparator + "  @Override" + lineSeparator + "  public ";


	protected final String arrayTypeSuffix = "[] ";


	protected final String arrayReturnOpen = "() {" + lineSeparator + "    return _";


	protected final String arrayReturnEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;


	protected final String gisRegionFieldOpen = lineSeparator + "  protected GISMultiRegion ";


	/**
	 * The region field is declared first. A private factory "_" + name + "_xjal()" then returns a
	 * new GISMultiRegion whose first argument is a quoted string.
	 */
	protected final String gisRegionPrivateOpen = ";" + lineSeparator + "  " + 
	lineSeparator + "  private GISMultiRegion _";


	protected final String gisRegionNewOpen = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";


	protected final String quoteThree = "\"";


	protected final String gisRegionClose = " );" + lineSeparator + "  }";


	protected final String indentSixteen2 = lineSeparator + "  ";


	protected final String createPersistentElementsOpen = lineSeparator + "  private void _createPersistentElements";


	protected final String xjalBlockOpen = "_xjal() {";


	/**
	 * Each property assignment gets its own { } block so that several "_value" locals can be
	 * declared in one generated method without a duplicate-variable error.
	 */
	protected final String doubleValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tdouble _value = ";


	protected final String tabIndentTwo2 = lineSeparator + "\t\t";


	/**
	 * The semicolon sits on its own line for the same reason as fieldCloseBlock: a trailing //
	 * comment in the inserted expression stays harmless.
	 */
	protected final String tabSemiTwo = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	/**
	 * The speed is passed with MPS as the unit, so the inserted expression must yield a value in
	 * that unit.
	 */
	protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";


	protected final String intValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tint _value = ";


	protected final String tabIndentThree = lineSeparator + "\t\t";


	protected final String spaceEleven = " ";


	protected final String tabSemiThree = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";


	protected final String booleanValueBlockOpen = lineSeparator + "\t{" + lineSeparator + 
	"\t\tboolean _value = ";


	protected final String tabIndentFour = lineSeparator + "\t\t";


	protected final String spaceTwelve = " ";


	protected final String tabSemiFour = lineSeparator + "\t\t;" + lineSeparator + 
	"\t\t";


	protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";


	protected final String indentSeventeen2 = lineSeparator + "    ";


	protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";


	protected final String closeParenSemicolonSix = " );";


	protected final String blockEndIndent = lineSeparator + "  }" + lineSeparator + "  ";


	protected final String indentEighteen = lineSeparator + "  ";


	protected final String createPersistentElementsOpenTwo = lineSeparator + "  private void _createPersistentElements";


	protected final String xjalBlockOpenTwo = "_xjal() {";


	protected final String blockOpenIndent = lineSeparator + "    {";


	protected final String blockCloseIndent = lineSeparator + "    }";


	protected final String indentNineteen2 = lineSeparator + "    ";


	protected final String setVisibleFalseCall = ".setVisible( false );";


	protected final String indentTwenty2 = lineSeparator + "    ";


	protected final String newAssignOpen = " = new ";


	protected final String thisArgsOpen = "(this, ";


	protected final String commaSeparatorThirteen = ", ";


	protected final String commaSeparatorFourteen = ", ";


	protected final String anonymousClassOpen = ") {";


	/**
	 * Visibility is set before super.updateDynamicProperties() runs. The "_Visible()" suffix must
	 * match visibleReturnOpen.
	 */
	protected final String updateDynamicPropertiesOpen = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + 
	lineSeparator + "        setVisible( _";


	protected final String updateDynamicPropertiesClose = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + 
	"      }";


	protected final String indentTwentyOne2 = lineSeparator + "    ";


	protected final String replicatedShapeAssign = " = new ReplicatedShape<";


	protected final String replicatedShapeClassOpen = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";


	protected final String getShapeClassOpen = "> getShapeClass() {" + lineSeparator + "        return ";


	/**
	 * getReplication delegates to the "_Replication()" method emitted through
	 * replicationReturnOpen. The two names must stay in step.
	 */
	protected final String getReplicationOpen = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + 
	lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + 
	"        return _";


	protected final String getReplicationClose = "_Replication();" + lineSeparator + "      }";


	protected final String publicOverrideOpen = lineSeparator + "    " + 
	lineSeparator + "      @Override" + lineSeparator + "      public ";


	protected final String createShapeOverrideSig = " createShapeWithStaticProperties_xjal( ";


	protected final String agentParamDeclTwo = "final Agent _a, ";


	protected final String intIndexParamDecl = "int index ) {";


	protected final String indentTwentyTwo2 = lineSeparator + "        ";


	/**
	 * The replica is created through the same "_createShapeWithStaticProperties_xjal" method as
	 * createShapeCallPrefix. It is hidden before it is returned.
	 */
	protected final String localShapeAssign = " _e = _";


	protected final String createShapeCallTwo = "_createShapeWithStaticProperties_xjal( ";


	protected final String agentArgComma = "_a, ";


	protected final String indexArgClose = "index );";


	protected final String localSetVisibleFalse = lineSeparator + "        _e.setVisible( false );";


	protected final String localReturnEnd = lineSeparator + "        return _e;" + lineSeparator + 
	"      }";


	protected final String setShapeDynamicPropsSig = lineSeparator + "      " + 
	lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";


	protected final String setShapeDynamicPropsBody = " shape, int index ) {" + lineSeparator + "        _";


	/**
	 * This must name the method emitted through setDynamicParamsCall. Its parameters are shape,
	 * then index, in that order.
	 */
	protected final String setShapeDynamicPropsEnd = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";


	protected final String anonymousClassEnd = lineSeparator + "    };";


	protected final String closeIndent = lineSeparator + "  }" + lineSeparator;


	protected final String lineSeparatorAliasNine = lineSeparator;
	protected final String lineCommentTwo = lineSeparator + "  // ";


	protected final String instantiatePersistentHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";


	protected final String indentTwentyThree = lineSeparator + "    ";


	protected final String setSearchBoundsCall = ".setSearchBounds( ";


	protected final String commaSeparatorFifteen = ", ";


	protected final String commaSeparatorSixteen = ", ";


	protected final String commaSeparatorSeventeen = ", ";


	protected final String closeParenSemicolonSeven = " );";


	protected final String tabBreak = lineSeparator + "\t";


	protected final String newAssignSpaced = " = new ";


	protected final String openParen2 = "(";


	protected final String commaQuoteOpen = ", \"";


	protected final String quoteCommaClose = "\", ";


	protected final String closeParenSemicolonEight = ");";


	protected final String tabBreakTwo = lineSeparator + "\t";


	protected final String newAssignSpacedTwo = " = new ";


	protected final String thisQuoteOpen = "(this, \"";


	protected final String quoteCommaTwo = "\", ";


	protected final String commaSeparatorEighteen = ", ";


	protected final String commaSeparatorNineteen = ", ";


	protected final String commaSeparatorTwenty = ", ";


	protected final String commaSeparatorTwentyOne = ", ";


	protected final String commaSeparatorTwentyTwo = ", ";


	protected final String commaSeparatorTwentyThree = ", ";


	protected final String commaSeparatorTwentyFour = ", ";


	protected final String commaSeparatorTwentyFive = ", ";


	protected final String commaSeparatorTwentySix = ", ";


	protected final String commaSeparatorTwentySeven = ", ";


	protected final String closeParenSemicolonNine = ");";


	protected final String indentTwentyFour = lineSeparator + "    ";


	protected final String newAssignSpacedThree = " = new ";


	protected final String thisQuoteOpenTwo = "(this, \"";


	protected final String quoteCommaThree = "\", ";


	protected final String commaSeparatorTwentyEight = ", ";


	protected final String commaSeparatorTwentyNine = ", ";


	protected final String commaSeparatorThirty = ", ";


	/**
	 * The trailing spaces and tabs are copied verbatim into the output after the closing
	 * parenthesis.
	 */
	protected final String closeParenTabs = ");  \t\t\t";


	protected final String tabUnderscore = lineSeparator + "\t_";


	protected final String xjalAssign = "_xjal = ";


	protected final String semicolonNine = ";";


	/**
	 * Calls into the methods declared with createPersistentElementsOpen. The suffix between
	 * "_createPersistentElements" and "_xjal" must be the same at both sites.
	 */
	protected final String createPersistentElementsCall = lineSeparator + "    _createPersistentElements";


	protected final String xjalCallSemi = "_xjal();";


	protected final String initializeOpenTab = lineSeparator + "\t_initialize_";


	protected final String xjalCallSemiTwo = "_xjal();";


	protected final String indentTwentyFive = lineSeparator + "    ";


	protected final String initializeCall3 = ".initialize();";


	protected final String indentTwentySix = lineSeparator + "    ";


	protected final String initializeCallTwo = ".initialize();";


	protected final String indentTwentySeven = lineSeparator + "    ";


	protected final String assignUnderscore3 = " = _";


	protected final String xjalCallSemiThree = "_xjal();";


	protected final String presentationNewOpen = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";


	/**
	 * The leading "." forms a qualified "Outer.this" once the class name is written before it. The
	 * four zeros fill the remaining numeric arguments.
	 */
	protected final String presentationTopLevelArgs = ".this, true, 0, 0, 0, 0 ";


	protected final String presentationInitializeOpen = lineSeparator + "    presentation.initialize_xjal( false, false ";


	protected final String commaSeparatorThirtyOne = ", ";


	protected final String commaSeparatorThirtyTwo = ", ";


	protected final String defaultLightComment = lineSeparator + "      // default light";


	protected final String indentTwentyEight = lineSeparator + "      ";


	protected final String nullFalseTrueArgs = "( null, false, true )";


	protected final String closeParenSemicolonTen = " );";


	protected final String setBackgroundColorOpen = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";


	protected final String closeParenSemicolonEleven = " );";


	protected final String setGridColorOpen = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";


	protected final String closeParenSemicolonTwelve = " );";


	protected final String indentTwentyNine = lineSeparator + "    ";


	protected final String setCameraCall4 = ".setCamera( ";


	protected final String commaSeparatorThirtyThree = ", ";


	protected final String newCamera3DOpen = "new Camera3D( ";


	protected final String commaSeparatorThirtyFour = ", ";


	protected final String camera3DDistanceArgs = ", 300, ";


	protected final String commaSeparatorThirtyFive = ", ";


	protected final String camera3DTail = " ), false";


	protected final String closeParenSemicolonThirteen = " );";


	protected final String indentThirty = lineSeparator + "  }";

	protected final String overrideAnnotationStart = lineSeparator
	                + lineSeparator + "  @Override";
	protected final String indentLine = lineSeparator + "  ";
	/**
	 * The null check lets callers pass null to get only the count. The camera puts come after this
	 * header, then getCameras3DReturn closes the if.
	 */
	protected final String getCameras3DHeader = lineSeparator
	                + "  public int getCameras3D(Map<String, Camera3D> _output) {"
	                + lineSeparator + "    if ( _output != null ) {";
	/**
	 * The camera name goes inside a Java string literal without escaping, so it must not contain a
	 * quote, a backslash or a line break.
	 */
	protected final String putCameraStart = lineSeparator
	                + "      _output.put( \"";
	protected final String putCameraMid = "\", this.";
	protected final String putCameraEnd = " );";
	/**
	 * The text placed between this and getCameras3DSuperTail must be an int expression. For
	 * example, 2 yields "return 2 + super.getCameras3D( _output );", so the inherited cameras are
	 * both added to the map and counted.
	 */
	protected final String getCameras3DReturn = lineSeparator + "    }"
	                + lineSeparator + "    return ";
	protected final String getCameras3DSuperTail = " + super.getCameras3D( _output );"
	                + lineSeparator + "  }";
	protected final String presentationAndIconFields = lineSeparator
	                + "  protected ShapeTopLevelPresentationGroup presentation;"
	                + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotationWithBlank = lineSeparator
	                + lineSeparator + "  @Override";
	protected final String memberIndent = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator
	                + "  public ShapeTopLevelPresentationGroup getPresentationShape() {"
	                + lineSeparator + "    return presentation;" + lineSeparator + "  }"
	                + lineSeparator + lineSeparator + "  @Override";
	protected final String blockIndent = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator
	                + "  public ShapeModelElementsGroup getModelElementsShape() {"
	                + lineSeparator + "    return icon;" + lineSeparator + "  }";
	/**
	 * This opens an instance initializer block whose closing brace comes from methodCloseLine.
	 */
	protected final String initializerBlockStart = lineSeparator
	                + lineSeparator + "  {";
	/**
	 * Together these produce "if (X == null) {\n\t\tX = new
	 * TableElementDatabaseBuilder(this).setSqlQuery(Q).buildTableFunction( ...". The same name X
	 * must be placed both before tableNullCheckOpen and before tableBuilderAssign, so the function
	 * is built only once.
	 */
	protected final String tableIfStart = lineSeparator + "\tif (";
	protected final String tableNullCheckOpen = " == null) {"
	                + lineSeparator + "\t\t";
	protected final String tableBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableFunctionTail = ").buildTableFunction( "
	                + lineSeparator + "    \t\t";
	protected final String argSeparator = ", ";
	protected final String argComma = ", ";
	/**
	 * The mix of tabs and spaces is copied verbatim into the generated source. Editing it changes
	 * only layout, not meaning.
	 */
	protected final String argLineBreak = ","
	                + lineSeparator
	                + "    \t\t";
	/**
	 * The " );" closes buildTableFunction and the brace closes the if from tableIfStart.
	 */
	protected final String statementCloseBlock = " );"
	                + lineSeparator
	                + "    }";
	protected final String fillIfStart = lineSeparator + "\tif (";
	/**
	 * Unlike the table function, the schedule is filled only when the target already reports
	 * isInitialized(); otherwise nothing is generated to run.
	 */
	protected final String isInitializedCheck = ".isInitialized()) {"
	                + lineSeparator
	                + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator
	                + "\t\t  ";
	protected final String scheduleArgBreak = "," + lineSeparator + "\t\t  ";
	protected final String scheduleClassArg = ".class," + lineSeparator
	                + "\t\t  ";
	protected final String scheduleSecondArg = "," + lineSeparator + "\t\t  ";
	protected final String scheduleThirdArg = "," + lineSeparator + "\t\t  ";
	/**
	 * The value placed before this must be a bare integer literal, because the L suffix makes it a
	 * long, e.g. 3600000 becomes 3600000L. A value that already ends in L would produce "LL" and
	 * fail to compile.
	 */
	protected final String scheduleLongArg = "L," + lineSeparator + "\t\t  ";
	protected final String scheduleFourthArg = "," + lineSeparator + "\t\t  ";
	protected final String scheduleFifthArg = "," + lineSeparator + "\t\t  ";
	/**
	 * This fragment closes the last long argument, the fillSchedule call and the if block in one
	 * piece.
	 */
	protected final String scheduleEndLong = "L" + lineSeparator
	                + "\t\t  );" + lineSeparator + "    }";
	protected final String distIfStart = lineSeparator + "\tif (";
	protected final String nullCheckOpen = " == null) {";
	protected final String distIndent = lineSeparator + "\t\t";
	protected final String distBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen = ")";
	protected final String buildDistOptionsCall = ".buildCustomDistributionOfOptions(";
	/**
	 * This closes both setSqlQuery's result call and the statement, so the class literal must be
	 * the only argument.
	 */
	protected final String classArgClose = ".class);";
	protected final String customDistIndent = lineSeparator + "\t\t";
	protected final String customDistBuilderAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParenCustom = ")";
	/**
	 * The first argument opens a string literal that quoteCommaArg closes, so the inserted text
	 * must not contain an unescaped quote.
	 */
	protected final String buildCustomDistCall = ".buildCustomDistribution("
	                + lineSeparator + "\t\t  \"";
	protected final String quoteCommaArg = "\", ";
	protected final String customDistClose = lineSeparator + "\t\t);";
	protected final String blockCloseLine = lineSeparator + "    }";
	protected final String methodCloseLine = lineSeparator + "  }";
	protected final String getWindowWidthMethod = lineSeparator
	                + lineSeparator + "  @Override" + lineSeparator
	                + "  public int getWindowWidth() {" + lineSeparator
	                + "    return ";
	protected final String getWindowHeightMethod = ";" + lineSeparator
	                + "  }" + lineSeparator + lineSeparator + "  @Override"
	                + lineSeparator + "  public int getWindowHeight() {"
	                + lineSeparator + "    return ";
	protected final String windowHeightEnd = ";" + lineSeparator + "  }"
	                + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String indentThree2 = lineSeparator + "  ";
	protected final String onDestroyHeader = lineSeparator
	                + "  public void onDestroy_xjal() {";
	protected final String commentLineStart = lineSeparator + "    // ";
	protected final String statementIndent = lineSeparator + "    ";
	protected final String destroyCall = ".destroy();";
	protected final String statementIndentTwo = lineSeparator + "    ";
	protected final String closeCall = ".close();";
	protected final String statementIndentThree = lineSeparator + "    ";
	protected final String writeFileCall = ".writeFile();";
	protected final String statementIndentFour = lineSeparator + "    ";
	protected final String dotSeparator = ".";
	protected final String lineCommentStart = lineSeparator + "  // ";
	/**
	 * The inserted text follows "_ds_" directly, so it is a name suffix, not a full identifier.
	 * The result must be iterable over DataSet.
	 */
	protected final String forDataSetStart = lineSeparator
	                + "    for ( DataSet _d : _ds_";
	protected final String forDataSetBodyEnd = " ) {" + lineSeparator
	                + "  \t  _d.destroyUpdater_xjal();" + lineSeparator
	                + "    }";
	protected final String dataSetPrefix = lineSeparator + "    _ds_";
	protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
	protected final String updaterIndent = lineSeparator + "    ";
	protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
	protected final String updaterIndentTwo = lineSeparator + "    ";
	protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
	/**
	 * This emits logToDB( X, "Y" ); the second argument is a literal, so Y must be free of quotes
	 * and backslashes.
	 */
	protected final String logToDBStartA = lineSeparator + "    logToDB( ";
	protected final String logQuoteArg = ", \"";
	protected final String logEndQuote = "\" );";
	protected final String logToDBStartB = lineSeparator + "    logToDB( ";
	protected final String logQuoteArgTwo = ", \"";
	/**
	 * This joins two texts inside one literal, e.g. "A : B".
	 */
	protected final String logColonSeparator = " : ";
	protected final String logEndQuoteTwo = "\" );";
	/**
	 * The super call comes last, after every generated destroy, close and write statement. The
	 * fragment ends with a separator so the next member starts on a fresh line.
	 */
	protected final String superOnDestroyBlock = lineSeparator
	                + "    super.onDestroy_xjal();" + lineSeparator + "  }"
	                + lineSeparator;
	protected final String lineCommentStartTwo = lineSeparator + "  // ";
	protected final String lineBreak2 = lineSeparator;
	protected final String spaceChar = " ";
	protected final String commentIndent = lineSeparator + "  // ";
	protected final String newLineB = lineSeparator;
	protected final String lineIndent = lineSeparator + "  ";
	protected final String lineIndentTwo = lineSeparator + "  ";
	/**
	 * The arguments are stored in COMMAND_LINE_ARGUMENTS_xjal before
	 * prepareBeforeExperimentStart_xjal runs and before the experiment is constructed. The class
	 * name goes before classArgEnd.
	 */
	protected final String mainMethodHeader = lineSeparator
	                + "  public static void main(String[] args) {"
	                + lineSeparator + "    " + lineSeparator
	                + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator
	                + "    prepareBeforeExperimentStart_xjal( ";
	protected final String classArgEnd = ".class );";
	protected final String mainIndent = lineSeparator + "    ";
	protected final String exVarAssign = " ex = new ";
	/**
	 * The leading "();" closes the constructor begun by exVarAssign, so the class name must go
	 * between them: "Foo ex = new Foo();".
	 */
	protected final String setCommandLineArgsCall = "();" + lineSeparator
	                + "    ex.setCommandLineArguments_xjal( args );";
	/**
	 * setup(host) is emitted before launch(), so the experiment is configured before the host
	 * starts it.
	 */
	protected final String mainLaunchTail = " " + lineSeparator
	                + lineSeparator
	                + "    IExperimentHost host = new ExperimentHost( ex );"
	                + lineSeparator
	                + "    "
	                + lineSeparator
	                + "    ex.setup( host );"
	                + lineSeparator
	                + "    "
	                + lineSeparator
	                + "    host.launch();" + lineSeparator + "  }";
	protected final String newLineC = lineSeparator;
	protected final String memberIndentTwo = lineSeparator + "  ";
	/**
	 * defaultReadObject() is emitted first, so default-serialized fields are restored before the
	 * "X = new Y();" reassignments that follow.
	 */
	protected final String readObjectHeader = lineSeparator
	                + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {"
	                + lineSeparator + "    in.defaultReadObject();";
	protected final String readObjectIndent = lineSeparator + "    ";
	protected final String fieldNewAssign = " = new ";
	protected final String emptyCtorEnd = "();";
	protected final String methodCloseTwo = lineSeparator + "  }";
	protected final String newLineD = lineSeparator;
	protected final String overrideLine = lineSeparator + "  @Override";
	protected final String indentFive = lineSeparator + "  ";
	/**
	 * One of two bodies follows. The first is a new java.util.Random with an optional setSeed. The
	 * second is a user expression assigned to _g and then installed.
	 */
	protected final String initRandomHeader = lineSeparator
	                + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	protected final String setDefaultRandomNew = lineSeparator
	                + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	/**
	 * The seed text is inserted as-is between the parentheses of setSeed.
	 */
	protected final String setRandomSeedStart = lineSeparator
	                + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String setRandomSeedEnd = " );";
	protected final String randomLocalAssign = lineSeparator
	                + "\tjava.util.Random _g = ";
	protected final String newLineE = lineSeparator;
	protected final String spaceSeparator = " ";
	/**
	 * The ";" is placed on its own line after the user expression, so a trailing // comment in
	 * that expression cannot swallow it.
	 */
	protected final String setRandomFromLocal = lineSeparator + ";\t"
	                + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	protected final String methodCloseThree = lineSeparator + "  }"
	                + lineSeparator;
	protected final String publicMethodStart = lineSeparator
	                + "  public ";
	/**
	 * The class name goes between publicMethodStart and this, producing a no-argument constructor
	 * that calls super( false ).
	 */
	protected final String superFalseCtor = "() {" + lineSeparator
	                + "    super( false );" + lineSeparator + "  }"
	                + lineSeparator;
	protected final String commentLineThree = lineSeparator + "  // ";
	protected final String publicMemberStart = lineSeparator
	                + "  public ";
	protected final String spaceFour2 = " ";
	protected final String semicolonEnd2 = ";";
	protected final String newLineF = lineSeparator;
	protected final String commentLineFour = lineSeparator + "  // ";
	protected final String newLineG = lineSeparator;
	protected final String commentLineFive = lineSeparator + "  // ";
	/**
	 * Each optimization variable field is named "_oqvar_" plus the inserted suffix, and each has a
	 * matching initializer fragment.
	 */
	protected final String coptContinuousVarDecl = lineSeparator
	                + "  public COptQuestContinuousVariable _oqvar_";
	protected final String coptContinuousVarInit = " = new COptQuestContinuousVariable();";
	protected final String coptDiscreteVarDecl = lineSeparator
	                + "  public COptQuestDiscreteVariable _oqvar_";
	protected final String coptDiscreteVarInit = " = new COptQuestDiscreteVariable();";
	protected final String coptIntegerVarDecl = lineSeparator
	                + "  public COptQuestIntegerVariable _oqvar_";
	protected final String coptIntegerVarInit = " = new COptQuestIntegerVariable();";
	protected final String coptBinaryVarDecl = lineSeparator
	                + "  public COptQuestBinaryVariable _oqvar_";
	protected final String coptBinaryVarInit = " = new COptQuestBinaryVariable();";
	protected final String coptDesignVarDecl = lineSeparator
	                + "  public COptQuestDesignVariable _oqvar_";
	protected final String coptDesignVarInit = " = new COptQuestDesignVariable();";
	protected final String newLineH = lineSeparator;
	protected final String commentLineSix = lineSeparator + "  // ";
	protected final String indentSix = lineSeparator + "  ";
	protected final String indentSeven = lineSeparator + "  ";
	/**
	 * The leading space separates the type placed before it. The same type is repeated before
	 * requirementCtorEnd, giving "T _requirement = new T();".
	 */
	protected final String requirementSuffix = " _requirement";
	protected final String requirementNewAssign = " = new ";
	protected final String requirementCtorEnd = "();";
	protected final String newLineI = lineSeparator;
	protected final String javadocStart = lineSeparator + "  /**"
	                + lineSeparator + "   * ";
	protected final String javadocEndOverride = lineSeparator + "   */"
	                + lineSeparator + "  @Override";
	protected final String indentEight2 = lineSeparator + "  ";
	protected final String setupEngineHeader = lineSeparator
	                + "  public void setupEngine(Engine engine) {";
	/**
	 * Each following fragment starts with " );" to close the previous call. Values must therefore
	 * arrive in the fixed order ATOL, RTOL, TTOL, HTOL, ODE, NAE, DAE.
	 */
	protected final String setAtolCall = lineSeparator
	                + "    engine.setATOL( ";
	protected final String setRtolCall = " );" + lineSeparator
	                + "    engine.setRTOL( ";
	protected final String setTtolCall = " );" + lineSeparator
	                + "    engine.setTTOL( ";
	protected final String setHtolCall = " );" + lineSeparator
	                + "    engine.setHTOL( ";
	protected final String setSolverOdeCall = " );" + lineSeparator
	                + "    engine.setSolverODE( ";
	protected final String setSolverNaeCall = " );" + lineSeparator
	                + "    engine.setSolverNAE( ";
	protected final String setSolverDaeCall = " );" + lineSeparator
	                + "    engine.setSolverDAE( ";
	/**
	 * This closes setSolverDAE, which is why setVMethodsCall opens without a closing prefix.
	 */
	protected final String callCloseSpace = " );";
	protected final String setVMethodsCall = lineSeparator
	                + "    engine.setVMethods( ";
	protected final String setSimultaneousEventsCall = " );" + lineSeparator
	                + "    engine.setSimultaneousEventsSelectionMode( ";
	/**
	 * The start time, time unit and start date form one chain in that order. The stop date and
	 * stop time close themselves, so each can be emitted or left out independently.
	 */
	protected final String setStartTimeCall = " );" + lineSeparator
	                + lineSeparator + "    engine.setStartTime( ";
	protected final String setTimeUnitCall = " );" + lineSeparator
	                + "    engine.setTimeUnit( ";
	protected final String setStartDateCall = " );" + lineSeparator
	                + "    engine.setStartDate( ";
	protected final String setStartDateEnd = " );";
	protected final String setStopDateCall = lineSeparator
	                + "    engine.setStopDate( ";
	protected final String setStopDateEnd = " );";
	protected final String setStopTimeCall = lineSeparator
	                + "    engine.setStopTime( ";
	protected final String callCloseSpaceFour = " );";
	/**
	 * This closes setupEngine and opens the Javadoc of the next member in one piece.
	 */
	protected final String setupEngineCloseJavadoc = lineSeparator + "  }"
	                + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String javadocEndOverrideTwo = lineSeparator + "   */"
	                + lineSeparator + "  @Override";
	protected final String indentNine = lineSeparator + "  ";
	protected final String setupHeader = lineSeparator
	                + "  public void setup( IExperimentHost _e ) {";
	/**
	 * The name is placed inside a string literal unescaped.
	 */
	protected final String setNameStart = lineSeparator
	                + "    setName( \"";
	protected final String setNameEnd = "\" );" + lineSeparator;
	protected final String commentLineSeven = lineSeparator + "    // ";
	protected final String statementIndentFive = lineSeparator + "    ";
	/**
	 * This takes four arguments: three comma fragments and the closing " );".
	 */
	protected final String setSearchBoundsCall3 = ".setSearchBounds( ";
	protected final String searchBoundsComma = ", ";
	protected final String searchBoundsCommaTwo = ", ";
	protected final String searchBoundsCommaThree = ", ";
	protected final String searchBoundsEnd2 = " );";
	protected final String tabIndent3 = lineSeparator + "\t";
	protected final String tabNewAssign = " = new ";
	protected final String openParen = "(";
	protected final String quoteArgStart = ", \"";
	protected final String quoteArgEnd = "\", ";
	protected final String closeParenSemi = ");";
	protected final String tabIndentTwo = lineSeparator + "\t";
	protected final String tabNewAssignTwo = " = new ";
	/**
	 * The generated constructor takes this, a quoted name, then eleven values separated by
	 * commaArgA through commaArgJ.
	 */
	protected final String thisQuoteStart3 = "(this, \"";
	protected final String thisQuoteEnd = "\", ";
	protected final String commaArgA = ", ";
	protected final String commaArgB = ", ";
	protected final String commaArgC = ", ";
	protected final String commaArgD = ", ";
	protected final String commaArgE = ", ";
	protected final String commaArgF = ", ";
	protected final String commaArgG = ", ";
	protected final String commaArgH = ", ";
	protected final String commaArgI = ", ";
	protected final String commaArgJ = ", ";
	protected final String closeParenSemiB = ");";
	protected final String indentTen2 = lineSeparator + "    ";
	protected final String newAssignThree = " = new ";
	/**
	 * Here the constructor takes this, a quoted name, then four values.
	 */
	protected final String thisQuoteStartB = "(this, \"";
	protected final String thisQuoteEndB = "\", ";
	protected final String commaArgK = ", ";
	protected final String commaArgL = ", ";
	protected final String commaArgM = ", ";
	/**
	 * The trailing spaces and tabs become trailing whitespace in the output. The next fragment
	 * starts with a separator.
	 */
	protected final String closeParenTabs2 = ");  \t\t\t";
	/**
	 * With a name N and value V, this produces "\t_N_xjal = V;".
	 */
	protected final String tabUnderscore3 = lineSeparator + "\t_";
	protected final String xjalAssign4 = "_xjal = ";
	protected final String semicolonB = ";";
	protected final String createPersistentElementsCall2 = lineSeparator
	                + "    _createPersistentElements";
	protected final String xjalCallEnd = "_xjal();";
	protected final String initializeCallStart = lineSeparator
	                + "\t_initialize_";
	protected final String xjalCallEndB = "_xjal();";
	protected final String indentEleven = lineSeparator + "    ";
	protected final String initializeCall = ".initialize();";
	protected final String indentTwelve = lineSeparator + "    ";
	protected final String initializeCallB = ".initialize();";
	protected final String indentThirteen2 = lineSeparator + "    ";
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCallEndC = "_xjal();";
	/**
	 * The inserted class name makes "Outer.this", a qualified this. It refers to the enclosing
	 * instance even when the code lands inside a nested or anonymous class.
	 */
	protected final String presentationNewCall = lineSeparator
	                + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitCall = lineSeparator
	                + "    presentation.initialize_xjal( false, false ";
	protected final String presentationCommaA = ", ";
	protected final String presentationCommaB = ", ";
	protected final String defaultLightComment3 = lineSeparator
	                + "      // default light";
	protected final String lightIndent = lineSeparator + "      ";
	protected final String lightArgs = "( null, false, true )";
	protected final String lightCallEnd = " );";
	protected final String setBackgroundColorCall = lineSeparator
	                + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String backgroundColorEnd = " );";
	protected final String setGridColorCall = lineSeparator
	                + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String gridColorEnd = " );";
	protected final String indentFourteen = lineSeparator + "    ";
	/**
	 * This produces "X.setCamera( A, new Camera3D( v1, v2, 300, v3, v4 ), false );". The 300 is
	 * fixed by camera3DCommaB.
	 */
	protected final String setCameraCall3 = ".setCamera( ";
	protected final String setCameraComma = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String camera3DCommaA = ", ";
	protected final String camera3DCommaB = ", 300, ";
	protected final String camera3DCommaC = ", ";
	/**
	 * This closes the Camera3D constructor and passes false as setCamera's last argument.
	 */
	protected final String camera3DEnd = " ), false";
	protected final String setCameraEnd = " );";
	protected final String newLineJ = lineSeparator;
	protected final String commentLineEight = lineSeparator + "    // ";
	protected final String indentFifteen2 = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String indentSixteen = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String newLineK = lineSeparator;
	protected final String newLineL = lineSeparator;
	protected final String indentSeventeen = lineSeparator + "    ";
	protected final String executeAndMapCall = ".executeAndMap();";
	protected final String commentLineNine = lineSeparator + "    // ";
	protected final String indentEighteen2 = lineSeparator + "    ";
	/**
	 * From here on the text matches the block beginning at setSearchBoundsCall3, but the fields
	 * are separate: editing one copy leaves the other unchanged.
	 */
	protected final String setSearchBoundsCallB = ".setSearchBounds( ";
	protected final String searchBoundsCommaFour = ", ";
	protected final String searchBoundsCommaFive = ", ";
	protected final String searchBoundsCommaSix = ", ";
	protected final String searchBoundsEndB = " );";
	protected final String tabIndentThree2 = lineSeparator + "\t";
	protected final String tabNewAssignThree = " = new ";
	protected final String openParenB2 = "(";
	protected final String quoteArgStartB = ", \"";
	protected final String quoteArgEndB = "\", ";
	protected final String closeParenSemiC = ");";
	protected final String tabIndentFour2 = lineSeparator + "\t";
	protected final String newAssignFour = " = new ";
	protected final String thisQuoteStartC = "(this, \"";
	protected final String thisQuoteEndC = "\", ";
	protected final String commaArgN = ", ";
	protected final String commaArgO = ", ";
	protected final String commaArgP = ", ";
	protected final String commaArgQ = ", ";
	protected final String commaArgR = ", ";
	protected final String commaArgS = ", ";
	protected final String commaArgT = ", ";
	protected final String commaArgU = ", ";
	protected final String commaArgV = ", ";
	protected final String commaArgW = ", ";
	protected final String closeParenSemiD = ");";
	protected final String indentNineteen = lineSeparator + "    ";
	protected final String newAssignFive = " = new ";
	protected final String thisQuoteStartD = "(this, \"";
	protected final String thisQuoteEndD = "\", ";
	protected final String commaArgX = ", ";
	protected final String commaArgY = ", ";
	protected final String commaArgZ = ", ";
	protected final String closeParenTabsB = ");  \t\t\t";
	protected final String tabUnderscoreB = lineSeparator + "\t_";
	protected final String xjalAssignB = "_xjal = ";
	protected final String semicolonC = ";";
	protected final String createPersistentElementsCallB = lineSeparator
	                + "    _createPersistentElements";
	protected final String xjalCallEndD = "_xjal();";
	protected final String initializeCallStartB = lineSeparator
	                + "\t_initialize_";
	protected final String xjalCallEndE = "_xjal();";
	protected final String indentTwenty = lineSeparator + "    ";
	protected final String initializeCallC = ".initialize();";
	protected final String indentTwentyOne = lineSeparator + "    ";
	protected final String initializeCallD = ".initialize();";
	protected final String indentTwentyTwo = lineSeparator + "    ";
	protected final String assignUnderscoreB = " = _";
	protected final String xjalCallEndF = "_xjal();";
	protected final String presentationNewCallB = lineSeparator
	                + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationArgsB = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitCallB = lineSeparator
	                + "    presentation.initialize_xjal( false, false ";
	protected final String presentationCommaC = ", ";
	protected final String presentationCommaD = ", ";
	protected final String defaultLightCommentB = lineSeparator
	                + "      // default light";
	protected final String lightIndentB = lineSeparator + "      ";
	protected final String lightArgsB = "( null, false, true )";
	protected final String lightCallEndB = " );";
	protected final String setBackgroundColorCallB = lineSeparator
	                + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String backgroundColorEndB = " );";

    // The override is read by the field initializers while the instance is being constructed.
    public synchronized static CodeTemplates2 createWithSeparator(String lineSeparator)
    {
        // Setting, constructing and clearing all happen under the class lock, so two callers
        // passing different separators cannot pick up each other's value.
        lineSeparatorOverride = lineSeparator;
        CodeTemplates2 self = new CodeTemplates2();
        // Cleared right after construction, so the next instance built without an override falls
        // back to the platform separator.
        lineSeparatorOverride = null;
        return self;
    }

    /**
     * Fragments are joined with runtime values in between. With "\n" and a value c, this field
     * plus callEnd yields "\n    presentation.getConfiguration3D().setGridColor( c );".
     */
    protected final String gridColorCallStart = lineSeparator + "    " + "presentation.getConfiguration3D().setGridColor( ";
    protected final String callEnd = " );";
    protected final String indent = lineSeparator + "    ";
    protected final String setCameraCall = ".setCamera( ";
    protected final String cameraArgSeparator = ", ";
    protected final String newCamera3dStart = "new Camera3D( ";
    protected final String cameraPosSeparator = ", ";
    /**
     * Both commas and the 300 are written literally into the generated Camera3D arguments. Only
     * the values placed before and after this fragment vary.
     */
    protected final String cameraDistanceSeparator = ", 300, ";
    protected final String cameraArgSeparator2 = ", ";
    protected final String cameraNoClipEnd = " ), false";
    protected final String statementEnd = " );";
    protected final String commentIndent3 = lineSeparator + "    // ";
    /**
     * Fields with identical text are still separate fields. Changing one alters only the output of
     * the code that reads that field.
     */
    protected final String indent2 = lineSeparator + "    ";
    protected final String setSearchBoundsCall2 = ".setSearchBounds( ";
    protected final String searchBoundsSeparator1 = ", ";
    protected final String searchBoundsSeparator2 = ", ";
    protected final String searchBoundsSeparator3 = ", ";
    protected final String searchBoundsEnd = " );";
    protected final String tabIndent = lineSeparator + "\t";
    protected final String assignNewStart = " = new ";
    protected final String openParen4 = "(";
    /**
     * This opens a Java string literal in the generated code. The text inserted after it must be
     * valid string-literal content until the closing quote in quoteCommaSeparator.
     */
    protected final String commaQuoteStart = ", \"";
    protected final String quoteCommaSeparator = "\", ";
    protected final String statementClose = ");";
    protected final String tabIndent2 = lineSeparator + "\t";
    protected final String assignNewStart2 = " = new ";
    protected final String thisQuoteStart = "(this, \"";
    protected final String quoteCommaSeparator2 = "\", ";
    protected final String argSeparator1 = ", ";
    protected final String argSeparator2 = ", ";
    protected final String argSeparator3 = ", ";
    protected final String argSeparator4 = ", ";
    protected final String argSeparator5 = ", ";
    protected final String argSeparator6 = ", ";
    protected final String argSeparator7 = ", ";
    protected final String argSeparator8 = ", ";
    protected final String argSeparator9 = ", ";
    protected final String argSeparator10 = ", ";
    protected final String ctorClose = ");";
    protected final String indent3 = lineSeparator + "    ";
    protected final String assignNewStart3 = " = new ";
    protected final String thisQuoteStart2 = "(this, \"";
    protected final String quoteCommaSeparator3 = "\", ";
    protected final String argSeparator11 = ", ";
    protected final String argSeparator12 = ", ";
    protected final String argSeparator13 = ", ";
    /**
     * The trailing spaces and tabs are part of the emitted text. Trimming them changes the
     * generated file byte for byte.
     */
    protected final String ctorCloseTabs = ");  \t\t\t";
    protected final String tabUnderscore2 = lineSeparator + "\t_";
    protected final String xjalAssign3 = "_xjal = ";
    protected final String semicolon2 = ";";
    protected final String createPersistentElementsLine = lineSeparator + "    _createPersistentElements";
    protected final String xjalCall1 = "_xjal();";
    protected final String initializeTabLine = lineSeparator + "\t_initialize_";
    protected final String xjalCall2 = "_xjal();";
    protected final String indent4 = lineSeparator + "    ";
    protected final String initializeCall1 = ".initialize();";
    protected final String indent5 = lineSeparator + "    ";
    protected final String initializeCall2 = ".initialize();";
    protected final String indent6 = lineSeparator + "    ";
    protected final String assignUnderscore = " = _";
    protected final String xjalCall3 = "_xjal();";
    protected final String presentationCreateLine = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
    protected final String thisArgsTail = ".this, true, 0, 0, 0, 0 ";
    protected final String initializeXjalLine = lineSeparator + "    presentation.initialize_xjal( false, false ";
    protected final String argSeparator14 = ", ";
    protected final String argSeparator15 = ", ";
    protected final String defaultLightComment2 = lineSeparator + "      // default light";
    protected final String indent7 = lineSeparator + "      ";
    protected final String nullFalseTrueArgs2 = "( null, false, true )";
    protected final String callEnd2 = " );";
    protected final String setBackgroundColorCallStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
    protected final String callEnd3 = " );";
    protected final String gridColorCallStart2 = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
    protected final String callEnd4 = " );";
    protected final String indent8 = lineSeparator + "    ";
    protected final String setCameraCall2 = ".setCamera( ";
    protected final String argSeparator16 = ", ";
    protected final String newCamera3dStart2 = "new Camera3D( ";
    protected final String argSeparator17 = ", ";
    protected final String cameraDefaultsSeparator2 = ", 300, ";
    protected final String argSeparator18 = ", ";
    protected final String cameraNoClipEnd2 = " ), false";
    protected final String callEnd5 = " );";
    protected final String iconGroupLine = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
    /**
     * This opens a string literal that iconDescriptorTail closes with ".icon\"". The text placed
     * between them becomes part of the property name.
     */
    protected final String getElementPropertyStart = ".this, getElementProperty( \"";
    protected final String dot = ".";
    protected final String iconDescriptorTail = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
    protected final String argSeparator19 = ", ";
    protected final String callEnd6 = " );";
    protected final String addAllLine = lineSeparator + "    addAll( ";
    protected final String argSeparator20 = ", ";
    protected final String newKeyword = "new ";
    protected final String arrayBrackets = "[] ";
    /**
     * Copies the separator at construction, so it always equals lineSeparator for this instance.
     */
    protected final String lineSeparatorAlias = lineSeparator;
    protected final String space2 = " ";
    protected final String addAllClose = lineSeparator + "    );";
    protected final String zoomPanningLine = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
    /**
     * Closes the previous call and opens the next one in a single fragment. The boolean for the
     * previous call must be inserted before this piece.
     */
    protected final String developerPanelLine = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
    protected final String developerPanelVisibleLine = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
    protected final String callEnd7 = " );";
    protected final String indent9 = lineSeparator + "    ";
    protected final String setValueToDefaultCall2 = ".setValueToDefault();";
    /**
     * The text inserted here lands inside a string literal that setLoadRootEnd closes.
     */
    protected final String setLoadRootLine = lineSeparator + "    setLoadRootFromSnapshot( \"";
    protected final String setLoadRootEnd = "\" );";
    protected final String indent10 = lineSeparator + "    ";
    protected final String lineSeparatorAlias2 = lineSeparator;
    protected final String space3 = " ";
    /**
     * With "\n" this yields "\n  }\n  \n  // ". It closes a method, leaves a blank indented line,
     * and starts a comment whose text follows.
     */
    protected final String closingBlockComment = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  // ";
    protected final String overrideAnnotationLine = lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indentBlock = lineSeparator + "  ";
    protected final String publicIndent = lineSeparator + "  public ";
    protected final String createRootSignature = " createRoot( Engine engine ) {";
    protected final String commentLine2 = lineSeparator + "    // ";
    protected final String returnNewLine = lineSeparator + "    return new ";
    protected final String engineArgs = "( engine, null, null )";
    protected final String openBrace = " {";
    protected final String overridePublicLine = lineSeparator + "      @Override" + lineSeparator + "      public ";
    protected final String space4 = " ";
    protected final String openParenSpace3 = "( ";
    /**
     * Ends a parameter list and opens the method body. The return statement then continues on the
     * next line, indented eight spaces.
     */
    protected final String closeParenOpenBrace = " ) {" + lineSeparator + "        ";
    protected final String returnKeyword2 = "return ";
    protected final String rootPrefix = "root_";
    protected final String xjalThisArgs = "_xjal( this";
    protected final String closeParenBrace2 = " );" + lineSeparator + "      }";
    protected final String closeBraceIndent = lineSeparator + "    }";
    protected final String semicolon23 = ";";
    /**
     * The message inserted after this fragment must be valid string-literal content, because
     * throwClose ends the literal.
     */
    protected final String throwRuntimeLine = lineSeparator + "\tthrow new RuntimeException(\"";
    protected final String throwClose = "\");";
    protected final String closeOverrideLine = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent11 = lineSeparator + "  ";
    protected final String setupRootParamsLine = lineSeparator + "  public void setupRootParameters( final ";
    protected final String space5 = " ";
    /**
     * Completes the setupRootParameters signature and starts a final local declaration on the next
     * line. The type name is inserted next, then rootAssign.
     */
    protected final String callOnChangeParamLine = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
    protected final String rootAssign = " root = ";
    protected final String compatComment = "; // for compatibility";
    protected final String commentIndent2 = lineSeparator + "    // ";
    protected final String indent12 = lineSeparator + "    ";
    protected final String space6 = " ";
    protected final String semicolon32 = ";";
    protected final String indent13 = lineSeparator + "    ";
    protected final String assignSpaced = " = ";
    protected final String dotUnderscore = "._";
    protected final String defaultValueCall = "_DefaultValue_xjal();";
    protected final String callOnChangeIf = lineSeparator + "    if (callOnChangeActions) {";
    protected final String indent14 = lineSeparator + "      ";
    protected final String setUnderscore = ".set_";
    protected final String openParenSpace2 = "( ";
    protected final String elseBranch = " );" + lineSeparator + "    } else {";
    protected final String indent15 = lineSeparator + "      ";
    protected final String dot22 = ".";
    protected final String assignSpaced2 = " = ";
    protected final String closeElseBlock = ";" + lineSeparator + "    }";
    protected final String commentIndent32 = lineSeparator + "    // ";
    protected final String indent16 = lineSeparator + "    ";
    protected final String space7 = " ";
    protected final String xjalAssign2 = "_xjal = ";
    /**
     * The generated comparison yields true for any nonzero numeric value and false for exactly
     * zero.
     */
    protected final String zeroNotEqual = "0.0 != ";
    protected final String openParen22 = "(";
    protected final String closeParenSpace2 = ") ";
    protected final String getCurrentParamValueStart = "getCurrentParamValue( _oqvar_";
    /**
     * Ends the getCurrentParamValue call and opens the branch on callOnChangeActions. The else
     * branch, in xjalElseLine, assigns the field directly instead of calling set_.
     */
    protected final String closeParamCallIf = " );" + lineSeparator + "    if (callOnChangeActions) {";
    protected final String indent17 = lineSeparator + "      ";
    protected final String setUnderscore2 = ".set_";
    protected final String openParenSpace33 = "( ";
    protected final String xjalElseLine = "_xjal );" + lineSeparator + "    } else {";
    protected final String indent18 = lineSeparator + "      ";
    protected final String dot32 = ".";
    protected final String assignSpaced3 = " = ";
    protected final String xjalCloseBlock = "_xjal;" + lineSeparator + "    }";
    protected final String closingOverrideLine2 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent19 = lineSeparator + "  ";
    protected final String onBeforeSimulationRunLine = lineSeparator + "  public void onBeforeSimulationRun( ";
    protected final String rootParamBrace = " root ) {";
    protected final String indent20 = lineSeparator + "    ";
    protected final String rootFieldAssign = " = root.";
    protected final String semicolon4 = ";";
    protected final String commentIndent4 = lineSeparator + "    // ";
    protected final String indent21 = lineSeparator + "    ";
    protected final String lineSeparatorAlias3 = lineSeparator;
    protected final String space8 = " ";
    protected final String closingOverrideLine3 = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
    protected final String indent22 = lineSeparator + "  ";
    /**
     * The generated method has no root parameter, so it fetches the root from the engine through
     * the cast completed by getRootCastTail.
     */
    protected final String onEngineFinishedLine = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
    protected final String rootCastAssign = " root = (";
    protected final String getRootCastTail = ") getEngine().getRoot();";
    protected final String commentIndent5 = lineSeparator + "    // ";
    protected final String indent23 = lineSeparator + "    ";
    protected final String lineSeparatorAlias4 = lineSeparator;
    protected final String space9 = " ";
    protected final String lineSeparatorAlias5 = lineSeparator;
    protected final String commentIndent6 = lineSeparator + "    // ";
    protected final String doubleTDeclaration = lineSeparator + "    double _t;";
    protected final String tAssign = lineSeparator + "    _t = ";
    protected final String lineSeparatorAlias6 = lineSeparator;
    protected final String space10 = " ";
    /**
     * The semicolon goes on its own line, so a line comment at the end of the inserted expression
     * cannot swallow it.
     */
    protected final String requirementValueLine = lineSeparator + ";" + lineSeparator + "    setCurrentRequirementValue_xjal( _requirement";
    protected final String requirementValueTail = ", _t );";
    protected final String lineSeparatorAlias7 = lineSeparator;
    protected final String commentAfterNewlines = lineSeparator + lineSeparator + "    // ";
    protected final String setObjectiveValueLine = lineSeparator + "    setCurrentObjectiveValue( ";
    protected final String lineSeparatorAlias82 = lineSeparator;
    protected final String space11 = " ";
    /**
     * Same pattern: the closing parenthesis and semicolon start a new line after the inserted
     * expression.
     */
    protected final String closeIndent2 = lineSeparator + ");" + lineSeparator + "    ";
    protected final String commentIndent7 = lineSeparator + "    // ";
    protected final String ifLine = lineSeparator + "    if (";
    protected final String orOperator = " ||";
    protected final String conditionIndent = lineSeparator + "      ( ";
    protected final String lineSeparatorAlias9 = lineSeparator;
    protected final String space12 = " ";
    /**
     * The condition closes on a new line for the same reason, before stopOptimizationBlock adds
     * the closing parenthesis of the if.
     */
    protected final String conditionClose = lineSeparator + "      )";
    protected final String stopOptimizationBlock = " ) {" + lineSeparator + "      stopOptimization();" + lineSeparator + "    }";
    /**
     * The braces keep this boolean _t in its own scope, so it cannot clash with the double _t
     * declared elsewhere in the generated method.
     */
    protected final String boolBlockStart = lineSeparator + "    {" + lineSeparator + "      boolean _t = ";
    protected final String lineSeparatorAlias10 = lineSeparator;
    protected final String space13 = " ";
    /**
     * The semicolon is alone on its own line, so the inserted expression still ends as a statement
     * even when its last line is a comment.
     */
    protected final String emptyBlockEnd = lineSeparator + "      ;" + lineSeparator + "    }";
    protected final String blockClose = lineSeparator + "  }" + lineSeparator + "  ";
    protected final String indent24 = lineSeparator + "  ";
    protected final String publicVoidIndent = lineSeparator + "  public ";
    protected final String rootUnderscore = " root_";
    protected final String xjalFinalParam = "_xjal( final ";
    protected final String space14 = " ";
    protected final String paramsEnd = " ) {";
    protected final String blockCloseSimple = lineSeparator + "  }";
    protected final String lineSeparatorAlias11 = lineSeparator;
    protected final String overrideOnly = lineSeparator + "  @Override";
    protected final String indent25 = lineSeparator + "  ";
    protected final String onAfterIterationLine = lineSeparator + "  public void onAfterIteration() {";
    /**
     * The generated loop reads the size once into _cnt. Elements added during the loop are not
     * visited.
     */
    protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
    protected final String forLoopSizeEnd = ".size(); _index < _cnt; _index++) {";
    protected final String indent26 = lineSeparator + "        ";
    /**
     * The generated statement has a trailing space before the line break. The same fragment also
     * closes the loop body.
     */
    protected final String updateDataCall = ".get(_index).updateData(); " + lineSeparator + "      }";
    protected final String indent27 = lineSeparator + "      ";
    protected final String updateDataSimple = ".updateData();";
    protected final String indent28 = lineSeparator + "      ";
    protected final String updateSimple = ".update();";
    protected final String commentAfterNewlines2 = lineSeparator + lineSeparator + "    // ";
    protected final String indent29 = lineSeparator + "        ";
    protected final String lineSeparatorAlias12 = lineSeparator;
    protected final String space15 = " ";
    /**
     * Unlike most fragments, this one ends with a line separator rather than starting with one.
     */
    protected final String blockCloseLine3 = lineSeparator + "  }" + lineSeparator;
    protected final String overrideOnly2 = lineSeparator + "  @Override";
    protected final String indent30 = lineSeparator + "  ";
    /**
     * Opens the method and immediately starts a comment line, whose text is inserted next.
     */
    protected final String onAfterExperimentLine = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
    protected final String indent31 = lineSeparator + "        ";
    protected final String lineSeparatorAlias13 = lineSeparator;
    protected final String space16 = " ";
    protected final String blockCloseLine2 = lineSeparator + "  }" + lineSeparator;
    protected final String overrideOnly3 = lineSeparator + "  @Override";
    protected final String indent32 = lineSeparator + "  ";
    protected final String resetLine = lineSeparator + "  public void reset() {";
    /**
     * Indented with a tab, unlike the space-indented lines around it.
     */
    protected final String setLogBufferLine = " " + lineSeparator + "\tsetLogBufferLength( ";
    protected final String callEnd8 = " );";
    protected final String indent33 = lineSeparator + "    ";
    protected final String setObjectiveMinimizeLine = lineSeparator + "    setObjectiveMinimize();";
    protected final String setObjectiveMaximizeLine = lineSeparator + "    setObjectiveMaximize();";
    protected final String commentLine3 = lineSeparator + lineSeparator + "      // ";
    protected final String setMaxIterationsLine = lineSeparator + "    setMaximumIterations( ";
    protected final String callEnd9 = " );";
    protected final String setAutoStopLine = lineSeparator + "    setAutoStop( ";
    protected final String callEnd10 = " );";
    protected final String setUserControlledStopLine = lineSeparator + "    setUserControlledStop( true );";
    protected final String commentIndent8 = lineSeparator + "    // ";
    protected final String indent34 = lineSeparator + "    ";
    protected final String lineSeparatorAlias14 = lineSeparator;
    protected final String space17 = " ";
    protected final String lineSeparatorAlias15 = lineSeparator;
    protected final String commentAfterNewlines3 = lineSeparator + lineSeparator + "    // ";
    protected final String doubleValueDecl = lineSeparator + "    double _value; ";
    protected final String setStepSizeLine = lineSeparator + "    setParameterVariableStepSize(_oqvar_";
    protected final String argSeparator21 = ", ";
    protected final String closeCall11 = ");";
    /**
     * The message must be valid string-literal content up to errorEnd.
     */
    protected final String errorLine = lineSeparator + "    error( \"";
    protected final String errorEnd = "\" );";
    protected final String setLowerBoundLine = lineSeparator + "    setParameterVariableLowerBound( _oqvar_";
    protected final String argSeparator22 = ", ";
    protected final String closeCall12 = ");";
    protected final String errorLine2 = lineSeparator + "    error( \"";
    protected final String errorEnd2 = "\" );";
    protected final String setUpperBoundLine = lineSeparator + "    setParameterVariableUpperBound( _oqvar_";
    protected final String argSeparator23 = ", ";
    protected final String closeCall13 = ");";
    protected final String errorLine3 = lineSeparator + "    error( \"";
    protected final String errorEnd3 = "\" );";
    protected final String setNameLine = lineSeparator + "    setParameterVariableName( _oqvar_";
    protected final String quoteCommaStart = ", \"";
    /**
     * Closes the name literal opened by quoteCommaStart and, on the next line, starts registering
     * the same variable. The variable name must therefore be inserted twice.
     */
    protected final String addParameterVariableLine = "\" );" + lineSeparator + "    addParameterVariable( _oqvar_";
    protected final String callEnd14 = " );";
    protected final String setSuggestedValueLine = lineSeparator + "    setParameterVariableSuggestedValue( _oqvar_";
    protected final String argSeparator24 = ", ";
    protected final String callEnd15 = " );";
    protected final String addSuggestedSolutionLine = lineSeparator + "    addSuggestedSolution();";
    protected final String lineSeparatorAlias16 = lineSeparator;
    protected final String commentIndent9 = lineSeparator + "      // ";
    protected final String lineSeparatorAlias17 = lineSeparator;
    protected final String doubleTBlockStart = lineSeparator + "    {" + lineSeparator + "      double _t = ";
    protected final String lineSeparatorAlias18 = lineSeparator;
    protected final String space18 = " ";
    protected final String blockEnd = lineSeparator + "    }";
    protected final String indent35 = lineSeparator + "    ";
    protected final String constraintVarSuffix = " _constraint";
    protected final String assignNew4 = " = new ";
    /**
     * Finishes the constructor call and starts setting the right-hand side on the next line. Both
     * the type and the constraint number are inserted before this fragment.
     */
    protected final String linearConstraintRhsLine = "();" + lineSeparator + "    setLinearConstraintRHS( _constraint";
    protected final String argSeparator25 = ", ";
    protected final String callEnd16 = " );";
    protected final String addLinearVariableLine = lineSeparator + "    addLinearConstraintVariable( _constraint";
    protected final String oqvarPrefix = ", _oqvar_";
    protected final String argSeparator26 = ", ";
    protected final String callEnd17 = " );";
    protected final String stringConstraintDecl = lineSeparator + "    COptQuestStringConstraint _constraint";
    /**
     * Declares the string constraint and, on the next line, begins setting its equation, which
     * goes inside the literal opened by quoteCommaStart2.
     */
    protected final String stringConstraintEquationLine = " = new COptQuestStringConstraint();" + lineSeparator + "    setConstraintEquation( _constraint";
    protected final String quoteCommaStart2 = ", \"";
    protected final String quoteEnd = "\" );";
    protected final String addConstraintLine = lineSeparator + "    addConstraint( _constraint";
    /**
     * Ends with a line separator, so whatever follows starts on a new line.
     */
    protected final String callEndNewline = " );" + lineSeparator;
    protected final String rejectNonLinearLine = lineSeparator + "    setRejectNonLinear( true );" + lineSeparator;
    protected final String commentIndent10 = lineSeparator + "      // ";
    protected final String lineSeparatorAlias19 = lineSeparator;
    protected final String requirementUpperLine = lineSeparator + "    setRequirementUpperBound( _requirement";
    protected final String argSeparator27 = ", ";
    protected final String callEnd18 = " );";
    protected final String requirementLowerLine = lineSeparator + "    setRequirementLowerBound( _requirement";
    protected final String argSeparator28 = ", ";
    protected final String callEnd19 = " );";
    protected final String addRequirementLine = lineSeparator + "    addRequirement( _requirement";
    protected final String callEnd20 = " );";
    protected final String lineSeparatorAlias20 = lineSeparator;
    protected final String commentAfterNewlines4 = lineSeparator + lineSeparator + "      // ";
    protected final String setUseReplicationsLine = lineSeparator + "    setUseReplications( ";
    protected final String callEnd21 = " );";
    protected final String fixedReplicationsLine = lineSeparator + "    setFixedReplicationsNumber( ";
    protected final String callEnd22 = " );";
    protected final String variableReplicationsLine = lineSeparator + "    setVariableReplicationsNumber( ";
    protected final String argSeparator29 = ", ";
    protected final String argSeparator30 = ", ";
    protected final String argSeparator31 = ", ";
    protected final String callEnd23 = " );";
    /**
     * Closes the last method, then the generated class, with the final brace at column zero.
     */
    protected final String classClosing = lineSeparator + "  }" + lineSeparator + "}";
    protected final String lineSeparatorAlias21 = lineSeparator;

    /**
     * Returns this instance's separator, so text written by the base class matches the line
     * endings of the fragments above.
     */
    @Override
    protected String getLineSeparator()
    {
        return (lineSeparator);
    }

    // Lazily filled tables that map enum ordinals to switch case numbers
    private static int[] databaseTypeOrdinals;
    private static int[] lookupTable2;
    private static int[] lookupTable3;
    private static int[] customDistributionTypeOrdinals;
    private static int[] customDistributionDefinitionTypeOrdinals;
    private static int[] insertionPointOrdinals;
    private static int[] lookupTable7;
    private static int[] lookupTable8;
    private static int[] lookupTable9;
    private static int[] lookupTable10;
	
	//Model class	
	protected final String serialVersionDeclaration = "private static final long serialVersionUID = ";
	protected final String packageEnd = ";" + lineSeparator;
	protected final String afterPackage = lineSeparator;
	protected final String optQuestImport = lineSeparator + lineSeparator + "import com.opttek.optquest.*;" + lineSeparator;
	protected final String beforeImportText = lineSeparator;
	protected final String importTextStart = lineSeparator;
	protected final String importTextEnd = lineSeparator;
	protected final String beforeClassComment = lineSeparator;
	protected final String classDeclarationStart = lineSeparator + "public class ";
	protected final String commandLineArgumentsIndent = lineSeparator + "  ";
	protected final String commandLineArgumentsDeclaration = lineSeparator + "  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];" + lineSeparator + "  {" + lineSeparator + "    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );" + lineSeparator + "  }";
	protected final String databasesComment = lineSeparator + "  // ";
	protected final String databaseDeclarationStart = lineSeparator + "  public Database ";
	protected final String databasesEnd = lineSeparator;
	protected final String queriesComment = lineSeparator + "  // ";
	protected final String queryDeclarationStart = lineSeparator + "  public Query ";
	protected final String queryDatabaseCodeStart = lineSeparator;
	protected final String queryDatabaseCodeEnd = lineSeparator + ", ";
	protected final String queryMappingPairStart = lineSeparator + "    { \"";
	protected final String queryMappingEndAndInstanceMethodStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public Object createNewRowElementInstance_xjal() {";
	protected final String replicatedIndexDeclaration = lineSeparator + "      int index = ";
	protected final String replicatedElementDeclarationIndent = lineSeparator + "      ";
	protected final String instantiateCallEndAndSetupStart = "_xjal( index );" + lineSeparator + "      setupParameters_";
	protected final String setupCallEndAndReturn = "_xjal( element, index, null );" + lineSeparator + "      return element;";
	protected final String missingReplicatedAgentThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String collectionItemDeclarationIndent = lineSeparator + "      ";
	protected final String collectionAddIndent = lineSeparator + "      ";
	protected final String collectionAddAndReturn = ".add( item );" + lineSeparator + "      return item;";
	protected final String missingCollectionThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String registerMethodStart = lineSeparator + "    }" + lineSeparator + lineSeparator + "    @Override" + lineSeparator + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
	protected final String registerObjectDeclarationIndent = lineSeparator + "      ";
	protected final String registerCastEndAndBeforeCreateCall = ") element;" + lineSeparator + "      doBeforeCreate_";
	protected final String registerCreateAndStart = ".size() - 1, null );" + lineSeparator + "      object.create();" + lineSeparator + "      if (startAgents) {" + lineSeparator +  "        object.start();" + lineSeparator + "      }";
	protected final String registerMissingReplicatedAgentThrow = lineSeparator + "      throw new UnsupportedOperationException(\"";
	protected final String registerMethodEnd = lineSeparator + "    }";
	protected final String queryAnonymousClassEnd = lineSeparator + "  };";
	protected final String queriesEnd = lineSeparator;
	protected final String tablesComment = lineSeparator + "  // ";
	protected final String tableDeclarationStart = lineSeparator + "  public KeyValueTable<";
	protected final String tableDatabaseCodeStart = lineSeparator;
	protected final String tableDatabaseCodeEnd = lineSeparator + ", ";
	protected final String tablesEnd = lineSeparator;
	protected final String insertsComment = lineSeparator + "  // ";
	protected final String insertDeclarationStart = lineSeparator + "  public Insert ";
	protected final String insertDatabaseCodeEnd = lineSeparator + ", ";
	protected final String insertColumnStart = lineSeparator + "    \"";
	protected final String insertColumnsEndAndValuesStart = lineSeparator + "  }, new String[] {";
	protected final String insertValueStart = lineSeparator + "    \"";
	protected final String insertsEnd = lineSeparator;
	protected final String updateDatabaseCodeStart = lineSeparator;
	protected final String scheduleEnd = lineSeparator;

	// Fragments ShapeCodeEmitter writes for this template and no field declared: the line breaks
	// before user code (as the fragments declared with them) and a loop header.
	protected final String lineBreakSetterValue = lineSeparator;
	protected final String lineBreakMinValue = lineSeparator;
	protected final String lineBreakMaxValue = lineSeparator;
	protected final String lineBreakFallbackValue = lineSeparator;
	protected final String lineBreakVisibleCode = lineSeparator;
	protected final String lineBreakPointDx = lineSeparator;
	protected final String getNPointsLoopDy = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
	protected final String lineBreakPointDy = lineSeparator;
	protected final String lineBreakPointDz = lineSeparator;
	protected final String lineBreakValueDecl = lineSeparator;
	protected final String lineBreakValueAssign = lineSeparator;
	protected final String lineBreakParamCode = lineSeparator;
	protected final String lineBreakParamCodeEnd = lineSeparator;
	protected final String lineBreakUnitConversion = lineSeparator;
	protected final String lineBreakReturnValue = lineSeparator;
	protected final String lineBreakUnitVarDecl = lineSeparator;
	protected final String lineBreakUnitVarCode = lineSeparator;
	protected final String lineBreakUnitVarEnd = lineSeparator;
	protected final String lineBreakUnitVarConversion = lineSeparator;
	protected final String lineBreakPropertyVarDecl = lineSeparator;
	protected final String lineBreakPropertyCode = lineSeparator;
	protected final String lineBreakPropertyCodeEnd = lineSeparator;
	protected final String lineBreakPropertyConversion = lineSeparator;
	protected final String lineBreakPropertyReturn = lineSeparator;
	protected final String lineBreakParamType = lineSeparator;
	protected final String lineBreakActionCode = lineSeparator;
	protected final String lineBreakMessageType = lineSeparator;
	protected final String lineBreakOnReceive = lineSeparator;
	protected final String lineBreakCustomModifier = lineSeparator;
	protected final String lineBreakUnitPropertyAssign = lineSeparator;
	protected final String lineBreakUnitPropertyCode = lineSeparator;
	protected final String lineBreakUnitPropertyCodeEnd = lineSeparator;
	protected final String lineBreakUnitPropertyConversion = lineSeparator;
	protected final String lineBreakCodePropertyAssign = lineSeparator;
	protected final String lineBreakCodePropertyCode = lineSeparator;
	protected final String lineBreakCodePropertyCodeEnd = lineSeparator;

	// Fragments of the optimization experiment's source, in the order generateSource writes them
	// (texts as the fragments declared above, whose order they follow).
	protected final String insertValuesEndAndAnonymousStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
	protected final String insertAnonymousClassHeader = "_evaluateValues(values);" + lineSeparator + "    }";
	protected final String insertAnonymousClassEnd = lineSeparator + "  };";
	protected final String insertEvaluateMethodIndent = lineSeparator + "  ";
	protected final String insertEvaluateMethodStart = lineSeparator + "  private void _";
	protected final String insertEvaluateValueStart = lineSeparator + "    values[ ";
	protected final String insertEvaluateValueEnd = lineSeparator + ";";
	protected final String insertEvaluateMethodEnd = lineSeparator + "  }";
	protected final String updatesComment = lineSeparator + "  // ";
	protected final String updateDeclarationStart = lineSeparator + "  public Update ";
	protected final String updateDatabaseCodeEnd = lineSeparator + ", ";
	protected final String updateMappingTableStart = lineSeparator + "    { ";
	protected final String updateMappingEndAndAnonymousStart = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
	protected final String updateAnonymousClassHeader = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
	protected final String updateAnonymousClassEnd = lineSeparator + "  };";
	protected final String updateEvaluateMethodIndent = lineSeparator + "  ";
	protected final String updateEvaluateMethodStart = lineSeparator + "  private void _";
	protected final String updateKeyValueStart = lineSeparator + "    keyValues[ ";
	protected final String updateKeyValueEnd = lineSeparator + ";";
	protected final String updateValueStart = lineSeparator + "    updateValues[ ";
	protected final String updateValueEnd = lineSeparator + ";";
	protected final String updateEvaluateMethodEnd = lineSeparator + "  }";
	protected final String updatesEnd = lineSeparator;
	protected final String textFilesComment = lineSeparator + "  // ";
	protected final String textFileDeclarationStart = lineSeparator + "  public TextFile ";
	protected final String textFilesEnd = lineSeparator;
	protected final String excelFilesComment = lineSeparator + "  // ";
	protected final String excelFileDeclarationStart = lineSeparator + "  public ExcelFile ";
	protected final String excelFilesEnd = lineSeparator;
	protected final String experimentAccessorIndent = lineSeparator + "  ";
	protected final String experimentAccessorStart = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
	protected final String experimentAccessorEnd = ".class );" + lineSeparator + "  ";
	protected final String engineMethodIndent = lineSeparator + "  ";
	protected final String engineMethodStart = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
	protected final String plainVariablesComment = lineSeparator + "  // ";
	protected final String plainVariableIndent = lineSeparator + "  ";
	protected final String plainVariableTypeStart = lineSeparator;
	protected final String plainVariableTypeEnd = lineSeparator;
	protected final String plainVariableInitialValueStart = lineSeparator;
	protected final String plainVariablesEnd = lineSeparator;
	protected final String collectionVariablesComment = lineSeparator + "  // ";
	protected final String collectionVariableIndent = lineSeparator + "  ";
	protected final String collectionClassStart = lineSeparator;
	protected final String collectionElementClassStart = lineSeparator;
	protected final String collectionValueClassStart = lineSeparator;
	protected final String collectionVariablesEnd = lineSeparator;
	protected final String functionsComment = lineSeparator + "  // ";
	protected final String functionIndent = lineSeparator;
	protected final String functionModifiersStart = lineSeparator + "  ";
	protected final String functionReturnTypeStart = lineSeparator;
	protected final String functionReturnTypeEnd = lineSeparator;
	protected final String functionBodyIndent = lineSeparator;
	protected final String functionBodyStart = lineSeparator;
	protected final String functionEnd = lineSeparator + "  }";
	protected final String tableFunctionsComment = lineSeparator + "  // ";
	protected final String tableFunctionIndent = lineSeparator;
	protected final String tableFunctionArgumentsFieldIndent = lineSeparator + "  ";
	protected final String tableFunctionArgumentsFieldStart = lineSeparator + "  private final static double[] _";
	protected final String tableFunctionArgumentsMethodIndent = lineSeparator + "  ";
	protected final String tableFunctionArgumentsMethodStart = lineSeparator + "  private final static double[] _";
	protected final String tableFunctionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
	protected final String tableFunctionArgumentsArrayEnd = " };" + lineSeparator + "  }";
	protected final String tableFunctionValuesFieldIndent = lineSeparator + "  ";
	protected final String tableFunctionValuesFieldStart = lineSeparator + "  private final static double[] _";
	protected final String tableFunctionValuesMethodIndent = lineSeparator + "  ";
	protected final String tableFunctionValuesMethodStart = lineSeparator + "  private final static double[] _";
	protected final String tableFunctionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
	protected final String tableFunctionValuesArrayEnd = " };" + lineSeparator + "  }";
	protected final String tableFunctionCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String tableFunctionCommentEnd = lineSeparator + "   */" + lineSeparator + "  ";
	protected final String tableFunctionInterpolationStart = lineSeparator + "       ";
	protected final String tableFunctionCustomValueStart = lineSeparator + "       ";
	protected final String tableFunctionGetterIndent = lineSeparator + "  ";
	protected final String tableFunctionGetterStart = lineSeparator + "  ";
	protected final String customDistributionsComment = lineSeparator + "  // ";
	protected final String distributionArgumentsFieldIndent = lineSeparator + "  ";
	protected final String distributionArgumentsFieldStart = lineSeparator + "  private final static double[] _";
	protected final String distributionArgumentsMethodIndent = lineSeparator + "  ";
	protected final String distributionArgumentsMethodStart = lineSeparator + "  private final static double[] _";
	protected final String distributionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
	protected final String distributionArgumentsArrayEnd = " };" + lineSeparator + "  }";
	protected final String distributionValuesFieldIndent = lineSeparator + "  ";
	protected final String distributionValuesFieldStart = lineSeparator + "  private final static double[] _";
	protected final String distributionValuesMethodIndent = lineSeparator + "  ";
	protected final String distributionValuesMethodStart = lineSeparator + "  private final static double[] _";
	protected final String distributionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
	protected final String distributionValuesArrayEnd = " };" + lineSeparator + "  }";
	protected final String sampleValuesFieldIndent = lineSeparator + "  ";
	protected final String sampleValuesFieldStart = lineSeparator + "  private final static ";
	protected final String sampleValuesMethodIndent = lineSeparator + "  ";
	protected final String sampleValuesMethodStart = lineSeparator + "  private final static ";
	protected final String sampleValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new ";
	protected final String sampleValuesArrayEnd = " };" + lineSeparator + "  }";
	protected final String missingOptionsListCommentStart = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
	protected final String missingOptionsListCommentEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
	protected final String optionArgumentsFieldIndent = lineSeparator + "  ";
	protected final String optionArgumentsFieldStart = lineSeparator + "  private final static ";
	protected final String optionArgumentsMethodIndent = lineSeparator + "  ";
	protected final String optionArgumentsMethodStart = lineSeparator + "  private final static ";
	protected final String optionArgumentsArrayStart = "_Arguments_xjal() {" + lineSeparator + "    return new ";
	protected final String optionArgumentsArrayEnd = " };" + lineSeparator + "  }";
	protected final String optionValuesFieldIndent = lineSeparator + "  ";
	protected final String optionValuesFieldStart = lineSeparator + "  private final static double[] _";
	protected final String optionValuesMethodIndent = lineSeparator + "  ";
	protected final String optionValuesMethodStart = lineSeparator + "  private final static double[] _";
	protected final String optionValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
	protected final String optionValuesArrayEnd = " };" + lineSeparator + "  }";
	protected final String distributionCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String distributionCommentEnd = lineSeparator + "   */";
	protected final String distributionFieldIndent = lineSeparator + "  public ";
	protected final String distributionDatabaseFieldIndent = lineSeparator + "  public ";
	protected final String distributionGetterIndent = lineSeparator;
	protected final String distributionGetterStart = lineSeparator + "  public ";
	protected final String distributionRngGetterStart = lineSeparator + "  public static ";
	protected final String distributionEnd = lineSeparator;
	protected final String scheduleFieldStart = lineSeparator + "  public ";
	protected final String scheduleConstructorArgsStart = "(" + lineSeparator + "    this, ";
	protected final String scheduleGetterStart = lineSeparator + "  public ";
	protected final String scheduleGetterBody = "() {" + lineSeparator + "    return ";
	protected final String scheduleGetterEnd = ".getValue();" + lineSeparator + "  }";
	protected final String scheduleUnitGetterStart = lineSeparator + "  public Double ";
	protected final String scheduleUnitGetterBody = " _units ) {" + lineSeparator + "    return ";
	protected final String scheduleUnitGetterEnd = ".getValue( _units );" + lineSeparator + "  }";
	protected final String scheduleStartsMethodIndent = lineSeparator + "  ";
	protected final String scheduleStartsMethodStart = lineSeparator + "  private static long[] _";
	protected final String scheduleStartsArrayStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
	protected final String scheduleStartsArrayEnd = "};" + lineSeparator + "  }";
	protected final String scheduleEndsMethodIndent = lineSeparator + "  ";
	protected final String scheduleEndsMethodStart = lineSeparator + "  private static long[] _";
	protected final String scheduleEndsArrayStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
	protected final String scheduleEndsArrayEnd = "};" + lineSeparator + "  }";
	protected final String scheduleValuesMethodIndent = lineSeparator + "  ";
	protected final String scheduleValuesMethodStart = lineSeparator + "  private static Object[] _";
	protected final String scheduleValuesArrayStart = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
	protected final String scheduleValuesArrayEnd = "};" + lineSeparator + "  }";
	protected final String scheduleAnnuallyMethodIndent = lineSeparator + "  ";
	protected final String scheduleAnnuallyMethodStart = lineSeparator + "  private static boolean[] _";
	protected final String scheduleAnnuallyArrayStart = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
	protected final String scheduleAnnuallyArrayEnd = "};" + lineSeparator + "  }";
	protected final String dataElementsComment = lineSeparator + "  // ";
	protected final String arrayDatasetCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String arrayDatasetLimitCommentStart = lineSeparator + "   * ";
	protected final String arrayDatasetCommentEnd = lineSeparator + "   */";
	protected final String arrayDatasetFieldIndent = lineSeparator + "  ";
	protected final String arrayDatasetFieldStart = lineSeparator + "  public DataSet[] _ds_";
	protected final String arrayDatasetInitStart = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
	protected final String arrayDatasetLoopStart = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
	protected final String arrayDatasetLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
	protected final String arrayDatasetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
	protected final String arrayDatasetUpdaterValueEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
	protected final String arrayDatasetEnd = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
	protected final String datasetCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String datasetCommentEnd = lineSeparator + "   */";
	protected final String datasetFieldIndent = lineSeparator + "  ";
	protected final String datasetFieldStart = lineSeparator + "  public DataSet _ds_";
	protected final String datasetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
	protected final String datasetUpdaterValueEnd = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
	protected final String datasetEnd = lineSeparator + "  } );";
	protected final String expressionDatasetIndent = lineSeparator + "  ";
	protected final String expressionDatasetFieldStart = lineSeparator + "  public DataSet ";
	protected final String expressionDatasetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
	protected final String expressionDatasetAddStart = lineSeparator + "      _d.add( ";
	protected final String expressionDatasetAddValueEnd = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
	protected final String expressionDatasetLastUpdateEnd = ";" + lineSeparator + "    }";
	protected final String expressionDatasetUpdaterEnd = lineSeparator + "  } );";
	protected final String expressionXValueCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String expressionXValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String expressionXValueMethodIndent = lineSeparator + "  ";
	protected final String expressionXValueMethodStart = lineSeparator + "  private double _";
	protected final String expressionXValueMethodSignatureEnd = "_XValue() {" + lineSeparator + "    return ";
	protected final String expressionXValueCodeStart = lineSeparator;
	protected final String expressionXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String expressionYValueCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String expressionYValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String expressionYValueMethodIndent = lineSeparator + "  ";
	protected final String expressionYValueMethodStart = lineSeparator + "  private double _";
	protected final String expressionYValueMethodSignatureEnd = "_YValue() {" + lineSeparator + "    return ";
	protected final String expressionYValueCodeStart = lineSeparator;
	protected final String expressionYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
	protected final String dataSetFieldStart = lineSeparator + "  public DataSet ";
	protected final String statisticsDiscreteFieldStart = lineSeparator + "  public StatisticsDiscrete ";
	protected final String statisticsContinuousFieldStart = lineSeparator + "  public StatisticsContinuous ";
	protected final String statisticsUpdaterStart = " new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
	protected final String statisticsLastUpdateCheck = " _d ) {" + lineSeparator + "      if ( ";
	protected final String statisticsAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
	protected final String statisticsAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
	protected final String statisticsLastUpdateEnd = ";" + lineSeparator + "    }";
	protected final String statisticsValueCommentStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String statisticsValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String statisticsValueMethodIndent = lineSeparator + "  ";
	protected final String statisticsValueMethodStart = lineSeparator + "  private double _";
	protected final String statisticsValueMethodSignatureEnd = "_Value() {" + lineSeparator + "    return ";
	protected final String statisticsValueCodeStart = lineSeparator;
	protected final String statisticsValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String envelopesFieldIndent = lineSeparator + "  ";
	protected final String envelopesFieldStart = lineSeparator + "  protected static double[] _";
	protected final String histogram2DFieldStart = lineSeparator + "  public Histogram2DData ";
	protected final String histogram2DHorizontalFromStart = lineSeparator;
	protected final String histogram2DHorizontalFromEnd = lineSeparator + ", ";
	protected final String histogram2DHorizontalToStart = lineSeparator;
	protected final String histogram2DHorizontalToEnd = lineSeparator + ", ";
	protected final String histogram2DVerticalFromStart = lineSeparator;
	protected final String histogram2DVerticalFromEnd = lineSeparator + ", ";
	protected final String histogram2DVerticalToStart = lineSeparator;
	protected final String histogram2DVerticalToEnd = lineSeparator + ", ";
	protected final String histogramSmartFieldStart = lineSeparator + "  public HistogramSmartData ";
	protected final String histogramIntervalSizeStart = lineSeparator;
	protected final String histogramIntervalSizeEnd = lineSeparator + ", ";
	protected final String histogramSimpleFieldStart = lineSeparator + "  public HistogramSimpleData ";
	protected final String histogramRangeMinStart = lineSeparator;
	protected final String histogramRangeMinEnd = lineSeparator + ", ";
	protected final String histogramRangeMaxStart = lineSeparator;
	protected final String histogramRangeMaxEnd = lineSeparator + ", ";
	protected final String histogramUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
	protected final String histogramAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
	protected final String histogramAddEnd = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
	protected final String histogramLastUpdateEnd = ";" + lineSeparator + "    }";
	protected final String histogramValueCommentStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String histogramValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String histogramValueMethodIndent = lineSeparator + "  ";
	protected final String histogramValueMethodStart = lineSeparator + "  private double _";
	protected final String histogramValueMethodSignatureEnd = "_Value() {" + lineSeparator + "    return ";
	protected final String histogramValueCodeStart = lineSeparator;
	protected final String histogramValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String axisDataUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
	protected final String axisDataLastUpdateCheck = " _d ) {" + lineSeparator + "      if ( ";
	protected final String axisDataAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
	protected final String axisDataAddEnd = " );" + lineSeparator + "      _lastUpdateX = ";
	protected final String axisDataLastUpdateEnd = ";" + lineSeparator + "    }";
	protected final String axisDataFreezeStart = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
	protected final String axisDataFreezeEnd = ";" + lineSeparator + "    }";
	protected final String axisDataUpdaterEnd = lineSeparator + "  } );";
	protected final String axisDataXValueCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String axisDataXValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String axisDataXValueMethodIndent = lineSeparator + "  ";
	protected final String axisDataXValueMethodStart = lineSeparator + "  private double _";
	protected final String axisDataXValueMethodSignatureEnd = "_XValue() {" + lineSeparator + "    return ";
	protected final String axisDataXValueCodeStart = lineSeparator;
	protected final String axisDataXValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String axisDataYValueCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String axisDataYValueCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String axisDataYValueMethodIndent = lineSeparator + "  ";
	protected final String axisDataYValueMethodStart = lineSeparator + "  private double _";
	protected final String axisDataYValueMethodSignatureEnd = "_YValue() {" + lineSeparator + "    return ";
	protected final String axisDataYValueCodeStart = lineSeparator;
	protected final String axisDataYValueMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String dataElementEnd = lineSeparator + "  ";
	protected final String viewAreasComment = lineSeparator + "  // ";
	protected final String viewAreaFieldStart = lineSeparator + "  public ViewArea ";
	protected final String originViewAreaStart = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
	protected final String window3DViewAreaIndent = lineSeparator + "  ";
	protected final String window3DViewAreaStart = lineSeparator + "  public ViewArea _";
	protected final String viewAreasMethodComment = lineSeparator + "  @Override";
	protected final String viewAreasMethodIndent = lineSeparator + "  ";
	protected final String viewAreasMethodStart = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
	protected final String viewAreaAddStart = lineSeparator + "      _output.put( \"";
	protected final String generatedViewAreaAddStart = lineSeparator + "      _output.put( \"";
	protected final String viewAreasMethodEndCount = lineSeparator + "    }" + lineSeparator + "    return ";
	protected final String viewAreasMethodEnd = " + super.getViewAreas( _output );" + lineSeparator + "  }";
	protected final String fontFieldIndent = lineSeparator + "  ";
	protected final String fontFieldStart = lineSeparator + "  protected static final Font _";
	protected final String colorFieldIndent = lineSeparator + "  ";
	protected final String colorFieldStart = lineSeparator + "  protected static final Color ";
	protected final String fillColorFieldStart = lineSeparator + "  protected static final Color ";
	protected final String lineColorFieldStart = lineSeparator + "  protected static final Color ";
	protected final String textColorFieldStart = lineSeparator + "  protected static final Color ";
	protected final String customColorsFieldStart = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
	protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
	protected final String dynamicParamsCommentStart = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String dynamicParamsCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String dynamicParamsMethodIndent = lineSeparator + "  ";
	protected final String dynamicParamsMethodStart = lineSeparator + "  private void _";
	protected final String dynamicParamsMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String colorRightHandSideMethodIndent = lineSeparator + "  ";
	protected final String colorRightHandSideMethodStart = lineSeparator + "  private double _";
	protected final String colorRightHandSideSwitchStart = " ) {" + lineSeparator + "    switch (_index) {";
	protected final String colorRightHandSideCaseStart = lineSeparator + "    case ";
	protected final String colorRightHandSideCaseReturn = ": return" + lineSeparator + "      ";
	protected final String colorRightHandSideCodeStart = lineSeparator;
	protected final String colorRightHandSideCaseEnd = lineSeparator + ";";
	protected final String colorRightHandSideDefaultStart = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
	protected final String colorRightHandSideMethodEnd = ");" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String shapeFieldStart = lineSeparator + "  protected ";
	protected final String replicatedShapeMethodsStart = lineSeparator + "  ";
	protected final String visibleCodeCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String visibleCodeCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String visibleCodeMethodIndent = lineSeparator + "  ";
	protected final String visibleCodeMethodStart = lineSeparator + "  private boolean _";
	protected final String visibleCodeMethodSignatureEnd = "_Visible() {" + lineSeparator + "    return ";
	protected final String visibleCodeStart = lineSeparator;
	protected final String visibleCodeMethodEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
	protected final String createShapeCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String createShapeCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String createShapeMethodIndent = lineSeparator + "  ";
	protected final String createShapeMethodStart = lineSeparator + "  protected ";
	protected final String setValueToDefaultStart = lineSeparator + "    ";
	protected final String createShapeMethodEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";
	protected final String replicationCodeCommentStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
	protected final String replicationCodeCommentEnd = "</i>" + lineSeparator + "   */";
	protected final String replicationCodeMethodIndent = lineSeparator + "  ";
	protected final String replicationCodeMethodStart = lineSeparator + "  private int _";
	protected final String replicationCodeMethodSignatureEnd = "_Replication() {" + lineSeparator + "    return ";
	protected final String replicationCodeStart = lineSeparator;
	protected final String replicationCodeMethodEnd = lineSeparator + ";" + lineSeparator + "  }";
	protected final String replicatedShapeFieldStart = lineSeparator + lineSeparator + "  protected ";
	protected final String layerElementFieldStart = lineSeparator + "  protected ";
	protected final String layerArrayFieldStart = lineSeparator + lineSeparator + "  private ";
	protected final String layerArrayGetterStart = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
	protected final String layerArrayGetterBody = "() {" + lineSeparator + "    return _";
	protected final String layerArrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
	protected final String multiRegionFieldStart = lineSeparator + "  protected GISMultiRegion ";
	protected final String multiRegionMethodStart = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
	protected final String multiRegionConstructorStart = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
	protected final String multiRegionMethodEnd = " );" + lineSeparator + "  }";
	protected final String placeholderMethodIndent = lineSeparator + "  ";
	protected final String placeholderMethodStart = lineSeparator + "  private void _createPersistentElements";
	protected final String speedLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
	protected final String speedLimitCodeStart = lineSeparator + "\t\t";
	protected final String speedLimitTargetStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String speedLimitEnd = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
	protected final String transportersLimitStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
	protected final String transportersLimitCodeStart = lineSeparator + "\t\t";
	protected final String transportersLimitTargetStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String transportersLimitEnd = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
	protected final String bidirectionalStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
	protected final String bidirectionalCodeStart = lineSeparator + "\t\t";
	protected final String bidirectionalTargetStart = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
	protected final String bidirectionalEnd = ".setBidirectional(_value);" + lineSeparator + "\t}";
	protected final String placeholderMethodSplitEnd = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String placeholderMethodSplitIndent = lineSeparator + "  ";
	protected final String placeholderMethodSplitStart = lineSeparator + "  private void _createPersistentElements";
	protected final String shapeCreationStart = lineSeparator + "    {";
	protected final String shapeCreationEnd = lineSeparator + "    }";
	protected final String hideShapeStart = lineSeparator + "    ";
	protected final String populationGroupStart = lineSeparator + "    ";
	protected final String populationGroupVisibleStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
	protected final String populationGroupVisibleEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";
	protected final String replicatedShapeStart = lineSeparator + "    ";
	protected final String replicatedShapeTypeEnd = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
	protected final String replicatedShapeCreateStart = "> getShapeClass() {" + lineSeparator + "        return ";
	protected final String replicatedShapeCreateEnd = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
	protected final String replicatedShapeCountEnd = "_Replication();" + lineSeparator + "      }";
	protected final String createShapeOverrideStart = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String createShapeCallStart = lineSeparator + "        ";
	protected final String showReplicatedShape = lineSeparator + "        _e.setVisible( false );";
	protected final String createShapeReturn = lineSeparator + "        return _e;" + lineSeparator + "      }";
	protected final String setDynamicParamsOverrideStart = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
	protected final String setDynamicParamsCallStart = " shape, int index ) {" + lineSeparator + "        _";
	protected final String setDynamicParamsCallEnd = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
	protected final String createShapeOverrideEnd = lineSeparator + "    };";
	protected final String setEmbeddedObjectStart = lineSeparator + "    ";
	protected final String placeholderMethodEnd = lineSeparator + "  }" + lineSeparator;
	protected final String placeholderMethodsEnd = lineSeparator;
	protected final String agentConstructorCommentStart = lineSeparator + "  // ";
	protected final String agentConstructorCommentEnd = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String searchBoundsStart = lineSeparator + "    ";
	protected final String gisNetworkStart = lineSeparator + "\t";
	protected final String roadNetworkStart = lineSeparator + "\t";
	protected final String layerElementStart = lineSeparator + "    ";
	protected final String layerArrayStart = lineSeparator + "\t_";
	protected final String placeholderCallStart = lineSeparator + "    _createPersistentElements";
	protected final String layerInitCallStart = lineSeparator + "\t_initialize_";
	protected final String levelInitializeStart = lineSeparator + "    ";
	protected final String gisNetworkInitializeStart = lineSeparator + "    ";
	protected final String multiRegionInitStart = lineSeparator + "    ";
	protected final String presentationConstructorStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String daylightStart = lineSeparator + "      // default light";
	protected final String daylightFactoryStart = lineSeparator + "      ";
	protected final String sceneBackgroundStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String sceneGridStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String window3DCameraStart = lineSeparator + "    ";
	protected final String agentConstructorEnd = lineSeparator + "  }";
	protected final String camerasMethodComment = lineSeparator + lineSeparator + "  @Override";
	protected final String camerasMethodIndent = lineSeparator + "  ";
	protected final String camerasMethodStart = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
	protected final String cameraAddStart = lineSeparator + "      _output.put( \"";
	protected final String camerasMethodEndCount = lineSeparator + "    }" + lineSeparator + "    return ";
	protected final String camerasMethodEnd = " + super.getCameras3D( _output );" + lineSeparator + "  }";
	protected final String rootPresentationDeclaration = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String presentationEnd = lineSeparator + lineSeparator + "  @Override";
	protected final String firstWrapperMethodIndent = lineSeparator + "  ";
	protected final String firstWrapperMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
	protected final String loadFromDatabaseMethodIndent = lineSeparator + "  ";
	protected final String loadFromDatabaseMethodStart = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
	protected final String loadFromDatabaseBodyStart = lineSeparator + lineSeparator + "  {";
	protected final String tableFunctionLoadIndent = lineSeparator + "\tif (";
	protected final String tableFunctionLoadCheck = " == null) {" + lineSeparator + "\t\t";
	protected final String tableFunctionLoadInterpolationStart = ").buildTableFunction( " + lineSeparator + "    \t\t";
	protected final String tableFunctionLoadCustomValueStart = "," + lineSeparator + "    \t\t";
	protected final String tableFunctionLoadEnd = " );" + lineSeparator + "    }";
	protected final String scheduleLoadStart = lineSeparator + "\tif (";
	protected final String scheduleLoadQueryStart = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String scheduleLoadQueryEnd = ").fillSchedule(" + lineSeparator + "\t\t  ";
	protected final String scheduleLoadValueTypeStart = "," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadFirstDayStart = ".class," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadRepeatDaysStart = "," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadRepeatTimeStart = "," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadIntervalsStart = "L," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadTimeUnitsStart = "," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadIntervalStart = "," + lineSeparator + "\t\t  ";
	protected final String scheduleLoadEnd = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
	protected final String distributionLoadCheckStart = lineSeparator + "\tif (";
	protected final String optionsDistributionLoadStart = lineSeparator + "\t\t";
	protected final String distributionLoadStart = lineSeparator + "\t\t";
	protected final String distributionLoadTypeStart = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
	protected final String distributionLoadEnd = lineSeparator + "\t\t);";
	protected final String distributionLoadCheckEnd = lineSeparator + "    }";
	protected final String loadFromDatabaseEnd = lineSeparator + "  }";
	protected final String frameWidthStart = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
	protected final String frameHeightStart = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
	protected final String frameSizeEnd = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String destroyMethodIndent = lineSeparator + "  ";
	protected final String destroyMethodStart = lineSeparator + "  public void onDestroy_xjal() {";
	protected final String destroyComment = lineSeparator + "    // ";
	protected final String databaseDestroyStart = lineSeparator + "    ";
	protected final String textFileCloseStart = lineSeparator + "    ";
	protected final String excelWriteStart = lineSeparator + "    ";
	protected final String elementDestroyStart = lineSeparator + "    ";
	protected final String destroyDataElementsComment = lineSeparator + "  // ";
	protected final String arrayDatasetDestroyStart = lineSeparator + "    for ( DataSet _d : _ds_";
	protected final String arrayDatasetDestroyEnd = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
	protected final String datasetDestroyStart = lineSeparator + "    _ds_";
	protected final String expressionDatasetDestroyStart = lineSeparator + "    ";
	protected final String dataElementDestroyStart = lineSeparator + "    ";
	protected final String dataElementLogStart = lineSeparator + "    logToDB( ";
	protected final String expressionLogStart = lineSeparator + "    logToDB( ";
	protected final String destroyMethodEnd = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
	protected final String additionalCodeCommentStart = lineSeparator + "  // ";
	protected final String additionalCodeStart = lineSeparator;
	protected final String additionalCodeEnd = lineSeparator + "  // ";
	protected final String additionalCodeCommentEnd = lineSeparator;
	protected final String mainMethodComment = lineSeparator + "  ";
	protected final String mainMethodIndent = lineSeparator + "  ";
	protected final String mainMethodStart = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
	protected final String mainMethodExperimentStart = lineSeparator + "    ";
	protected final String mainMethodExperimentEnd = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
	protected final String mainMethodEnd = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
	protected final String snapshotMethodComment = lineSeparator;
	protected final String snapshotMethodIndent = lineSeparator + "  ";
	protected final String snapshotMethodStart = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
	protected final String snapshotCollectionResetStart = lineSeparator + "    ";
	protected final String snapshotMethodEnd = lineSeparator + "  }";
	protected final String randomMethodComment = lineSeparator;
	protected final String randomMethodCommentEnd = lineSeparator + "  @Override";
	protected final String randomMethodIndent = lineSeparator + "  ";
	protected final String randomMethodStart = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
	protected final String defaultRandomGenerator = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
	protected final String fixedSeedGeneratorStart = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
	protected final String customGeneratorStart = lineSeparator + "\tjava.util.Random _g = ";
	protected final String customGeneratorCodeStart = lineSeparator;
	protected final String customGeneratorEnd = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
	protected final String randomMethodEnd = lineSeparator + "  }" + lineSeparator;
	protected final String parallelEvaluationsStart = lineSeparator + "  public ";
	protected final String parallelEvaluationsEnd = "() {" + lineSeparator + "    super( false );" + lineSeparator + "  }" + lineSeparator;
	protected final String rootParametersComment = lineSeparator + "  // ";
	protected final String rootParameterFieldStart = lineSeparator + "  public ";
	protected final String rootParametersEnd = lineSeparator;
	protected final String optimizationVariablesCommentStart = lineSeparator + "  // ";
	protected final String optimizationVariablesCommentEnd = lineSeparator;
	protected final String optimizationVariablesFieldsComment = lineSeparator + "  // ";
	protected final String continuousVariableStart = lineSeparator + "  public COptQuestContinuousVariable _oqvar_";
	protected final String discreteVariableStart = lineSeparator + "  public COptQuestDiscreteVariable _oqvar_";
	protected final String integerVariableStart = lineSeparator + "  public COptQuestIntegerVariable _oqvar_";
	protected final String binaryVariableStart = lineSeparator + "  public COptQuestBinaryVariable _oqvar_";
	protected final String designVariableStart = lineSeparator + "  public COptQuestDesignVariable _oqvar_";
	protected final String optimizationVariablesEnd = lineSeparator;
	protected final String requirementsFieldsComment = lineSeparator + "  // ";
	protected final String requirementFieldIndent = lineSeparator + "  ";
	protected final String requirementFieldStart = lineSeparator + "  ";
	protected final String requirementsFieldsEnd = lineSeparator;
	protected final String engineSettingsCommentStart = lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String engineSettingsCommentEnd = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String engineSettingsMethodIndent = lineSeparator + "  ";
	protected final String engineSettingsMethodStart = lineSeparator + "  public void setupEngine(Engine engine) {";
	protected final String accuracyStart = lineSeparator + "    engine.setATOL( ";
	protected final String relativeAccuracyStart = " );" + lineSeparator + "    engine.setRTOL( ";
	protected final String timeAccuracyStart = " );" + lineSeparator + "    engine.setTTOL( ";
	protected final String fixedTimeStepStart = " );" + lineSeparator + "    engine.setHTOL( ";
	protected final String diffEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverODE( ";
	protected final String algebraicEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverNAE( ";
	protected final String mixedEquationsMethodStart = " );" + lineSeparator + "    engine.setSolverDAE( ";
	protected final String engineFlagsStart = lineSeparator + "    engine.setVMethods( ";
	protected final String simultaneousEventsStart = " );" + lineSeparator + "    engine.setSimultaneousEventsSelectionMode( ";
	protected final String initialTimeStart = " );" + lineSeparator + lineSeparator + "    engine.setStartTime( ";
	protected final String timeUnitStart = " );" + lineSeparator + "    engine.setTimeUnit( ";
	protected final String initialDateStart = " );" + lineSeparator + "    engine.setStartDate( ";
	protected final String stopDateStart = lineSeparator + "    engine.setStopDate( ";
	protected final String stopTimeStart = lineSeparator + "    engine.setStopTime( ";
	protected final String engineSettingsEnd = lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
	protected final String setupMethodCommentEnd = lineSeparator + "   */" + lineSeparator + "  @Override";
	protected final String setupMethodIndent = lineSeparator + "  ";
	protected final String setupMethodStart = lineSeparator + "  public void setup( IExperimentHost _e ) {";
	protected final String windowTitleStart = lineSeparator + "    setName( \"";
	protected final String windowTitleEnd = "\" );" + lineSeparator;
	protected final String beforeParametersComment = lineSeparator + "    // ";
	protected final String rootSearchBoundsStart = lineSeparator + "    ";
	protected final String rootGisNetworkStart = lineSeparator + "\t";
	protected final String rootRoadNetworkStart = lineSeparator + "\t";
	protected final String rootLayerElementStart = lineSeparator + "    ";
	protected final String rootLayerArrayStart = lineSeparator + "\t_";
	protected final String rootPlaceholderCallStart = lineSeparator + "    _createPersistentElements";
	protected final String rootLayerInitCallStart = lineSeparator + "\t_initialize_";
	protected final String rootLevelInitializeStart = lineSeparator + "    ";
	protected final String rootGisNetworkInitializeStart = lineSeparator + "    ";
	protected final String rootMultiRegionInitStart = lineSeparator + "    ";
	protected final String rootPresentationConstructorStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String rootPresentationSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String rootDaylightStart = lineSeparator + "      // default light";
	protected final String rootDaylightFactoryStart = lineSeparator + "      ";
	protected final String rootSceneBackgroundStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String rootSceneGridStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String rootWindow3DCameraStart = lineSeparator + "    ";
	protected final String startupConnectionsStart = lineSeparator;
	protected final String databaseConnectCommentStart = lineSeparator + "    // ";
	protected final String databaseConnectStart = lineSeparator + "    ";
	protected final String excelReadStart = lineSeparator + "    ";
	protected final String startupConnectionsEnd = lineSeparator;
	protected final String startupQueriesStart = lineSeparator;
	protected final String queryExecuteStart = lineSeparator + "    ";
	protected final String afterParametersComment = lineSeparator + "    // ";
	protected final String afterSearchBoundsStart = lineSeparator + "    ";
	protected final String afterGisNetworkStart = lineSeparator + "\t";
	protected final String afterRoadNetworkStart = lineSeparator + "\t";
	protected final String afterLayerElementStart = lineSeparator + "    ";
	protected final String afterLayerArrayStart = lineSeparator + "\t_";
	protected final String afterPlaceholderCallStart = lineSeparator + "    _createPersistentElements";
	protected final String afterLayerInitCallStart = lineSeparator + "\t_initialize_";
	protected final String afterLevelInitializeStart = lineSeparator + "    ";
	protected final String afterGisNetworkInitializeStart = lineSeparator + "    ";
	protected final String afterMultiRegionInitStart = lineSeparator + "    ";
	protected final String afterPresentationConstructorStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String afterPresentationSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String afterDaylightStart = lineSeparator + "      // default light";
	protected final String afterDaylightFactoryStart = lineSeparator + "      ";
	protected final String afterSceneBackgroundStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String afterSceneGridStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String afterWindow3DCameraStart = lineSeparator + "    ";
	protected final String beforeStartComment = lineSeparator + "    // ";
	protected final String beforeStartSearchBoundsStart = lineSeparator + "    ";
	protected final String beforeStartGisNetworkStart = lineSeparator + "\t";
	protected final String beforeStartRoadNetworkStart = lineSeparator + "\t";
	protected final String beforeStartLayerElementStart = lineSeparator + "    ";
	protected final String beforeStartLayerArrayStart = lineSeparator + "\t_";
	protected final String beforeStartPlaceholderCallStart = lineSeparator + "    _createPersistentElements";
	protected final String beforeStartLayerInitCallStart = lineSeparator + "\t_initialize_";
	protected final String beforeStartLevelInitializeStart = lineSeparator + "    ";
	protected final String beforeStartGisNetworkInitializeStart = lineSeparator + "    ";
	protected final String beforeStartMultiRegionInitStart = lineSeparator + "    ";
	protected final String beforeStartPresentationConstructorStart = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String beforeStartPresentationSuperStart = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String beforeStartDaylightStart = lineSeparator + "      // default light";
	protected final String beforeStartDaylightFactoryStart = lineSeparator + "      ";
	protected final String beforeStartSceneBackgroundStart = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String beforeStartSceneGridStart = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String beforeStartWindow3DCameraStart = lineSeparator + "    ";
	protected final String experimentIconStart = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	protected final String collectionInitializeStart = lineSeparator + "    addAll( ";
	protected final String collectionInitializerCodeStart = lineSeparator;
	protected final String collectionInitializeEnd = lineSeparator + "    );";
	protected final String zoomAndPanningStart = lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String developerPanelStart = " );" + lineSeparator + "    _e.setDeveloperPanelEnabled( ";
	protected final String developerPanelOnStartStart = " );" + lineSeparator + "    _e.setDeveloperPanelVisibleOnStart( ";
	protected final String controlDefaultValueStart = lineSeparator + "    ";
	protected final String snapshotLoadStart = lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String initialSetupCodeIndent = lineSeparator + "    ";
	protected final String initialSetupCodeStart = lineSeparator;
	protected final String setupMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  // ";
	protected final String createRootCommentEnd = lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String createRootMethodIndent = lineSeparator + "  ";
	protected final String createRootMethodStart = lineSeparator + "  public ";
	protected final String createRootReturnIndent = lineSeparator + "    // ";
	protected final String createRootNewStart = lineSeparator + "    return new ";
	protected final String rootMethodOverrideStart = lineSeparator + "      @Override" + lineSeparator + "      public ";
	protected final String rootMethodOverrideBodyStart = " ) {" + lineSeparator + "        ";
	protected final String rootMethodOverrideEnd = " );" + lineSeparator + "      }";
	protected final String createRootAnonymousEnd = lineSeparator + "    }";
	protected final String noTopLevelAgentThrowStart = lineSeparator + "\tthrow new RuntimeException(\"";
	protected final String createRootMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String setupRootMethodIndent = lineSeparator + "  ";
	protected final String setupRootMethodStart = lineSeparator + "  public void setupRootParameters( final ";
	protected final String setupRootMethodSignatureEnd = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
	protected final String fixedParametersCommentStart = lineSeparator + "    // ";
	protected final String fixedParameterDeclarationStart = lineSeparator + "    ";
	protected final String fixedParameterDefaultStart = lineSeparator + "    ";
	protected final String fixedParameterSetIndent = lineSeparator + "    if (callOnChangeActions) {";
	protected final String fixedParameterSetCallStart = lineSeparator + "      ";
	protected final String fixedParameterSetCallEnd = " );" + lineSeparator + "    } else {";
	protected final String fixedParameterAssignStart = lineSeparator + "      ";
	protected final String fixedParameterAssignEnd = ";" + lineSeparator + "    }";
	protected final String optimizationParametersCommentStart = lineSeparator + "    // ";
	protected final String optimizationParameterDeclarationStart = lineSeparator + "    ";
	protected final String optimizationParameterValueEnd = " );" + lineSeparator + "    if (callOnChangeActions) {";
	protected final String optimizationParameterSetCallStart = lineSeparator + "      ";
	protected final String optimizationParameterSetCallEnd = "_xjal );" + lineSeparator + "    } else {";
	protected final String optimizationParameterAssignStart = lineSeparator + "      ";
	protected final String optimizationParameterAssignEnd = "_xjal;" + lineSeparator + "    }";
	protected final String setupRootMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String beforeRunMethodIndent = lineSeparator + "  ";
	protected final String beforeRunMethodStart = lineSeparator + "  public void onBeforeSimulationRun( ";
	protected final String rootParameterCopyStart = lineSeparator + "    ";
	protected final String beforeRunCodeCommentStart = lineSeparator + "    // ";
	protected final String beforeRunCodeCommentEnd = lineSeparator + "    ";
	protected final String beforeRunCodeStart = lineSeparator;
	protected final String beforeRunMethodEnd = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
	protected final String afterRunMethodIndent = lineSeparator + "  ";
	protected final String afterRunMethodStart = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
	protected final String afterRunCodeCommentStart = lineSeparator + "    // ";
	protected final String afterRunCodeCommentEnd = lineSeparator + "    ";
	protected final String afterRunCodeStart = lineSeparator;
	protected final String afterRunCodeEnd = lineSeparator;
	protected final String requirementsCheckCommentStart = lineSeparator + "    // ";
	protected final String requirementsCheckCommentEnd = lineSeparator + "    double _t;";
	protected final String requirementValueStart = lineSeparator + "    _t = ";
	protected final String requirementExpressionStart = lineSeparator;
	protected final String requirementValueEnd = lineSeparator + ";" + lineSeparator + "    setCurrentRequirementValue_xjal( _requirement";
	protected final String requirementsCheckEnd = lineSeparator;
	protected final String objectiveCommentStart = lineSeparator + lineSeparator + "    // ";
	protected final String objectiveCommentEnd = lineSeparator + "    setCurrentObjectiveValue( ";
	protected final String objectiveCodeStart = lineSeparator;
	protected final String objectiveEnd = lineSeparator + ");" + lineSeparator + "    ";
	protected final String stopConditionsCommentStart = lineSeparator + "    // ";
	protected final String stopConditionsIfStart = lineSeparator + "    if (";
	protected final String stopConditionIndent = lineSeparator + "      ( ";
	protected final String stopConditionExpressionStart = lineSeparator;
	protected final String stopConditionExpressionEnd = lineSeparator + "      )";
	protected final String stopConditionsIfEnd = " ) {" + lineSeparator + "      stopOptimization();" + lineSeparator + "    }";
	protected final String stopConditionCheckStart = lineSeparator + "    {" + lineSeparator + "      boolean _t = ";
	protected final String stopConditionCheckExpressionStart = lineSeparator;
	protected final String stopConditionCheckEnd = lineSeparator + "      ;" + lineSeparator + "    }";
	protected final String afterRunMethodEnd = lineSeparator + "  }" + lineSeparator + "  ";
	protected final String rootMethodIndent = lineSeparator + "  ";
	protected final String rootMethodStart = lineSeparator + "  public ";
	protected final String rootMethodEnd = lineSeparator + "  }";
	protected final String rootMethodsEnd = lineSeparator;
	protected final String afterIterationMethodComment = lineSeparator + "  @Override";
	protected final String afterIterationMethodIndent = lineSeparator + "  ";
	protected final String afterIterationMethodStart = lineSeparator + "  public void onAfterIteration() {";
	protected final String replicatedChartUpdateLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String replicatedChartUpdateStart = lineSeparator + "        ";
	protected final String replicatedChartUpdateEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
	protected final String chartUpdateStart = lineSeparator + "      ";
	protected final String dataElementUpdateStart = lineSeparator + "      ";
	protected final String afterIterationCodeCommentStart = lineSeparator + lineSeparator + "    // ";
	protected final String afterIterationCodeCommentEnd = lineSeparator + "        ";
	protected final String afterIterationCodeStart = lineSeparator;
	protected final String afterIterationMethodEnd = lineSeparator + "  }" + lineSeparator;
	protected final String afterExperimentMethodComment = lineSeparator + "  @Override";
	protected final String afterExperimentMethodIndent = lineSeparator + "  ";
	protected final String afterExperimentMethodStart = lineSeparator + "  public void onAfterExperiment() {" + lineSeparator + "    // ";
	protected final String afterExperimentCodeCommentEnd = lineSeparator + "        ";
	protected final String afterExperimentCodeStart = lineSeparator;
	protected final String afterExperimentMethodEnd = lineSeparator + "  }" + lineSeparator;
	protected final String setupOptimizationMethodComment = lineSeparator + "  @Override";
	protected final String setupOptimizationMethodIndent = lineSeparator + "  ";
	protected final String setupOptimizationMethodStart = lineSeparator + "  public void reset() {";
	protected final String logBufferSizeStart = " " + lineSeparator + "\tsetLogBufferLength( ";
	protected final String objectiveTypeStart = lineSeparator + "    ";
	protected final String maximizeObjective = lineSeparator + "    setObjectiveMinimize();";
	protected final String minimizeObjective = lineSeparator + "    setObjectiveMaximize();";
	protected final String stopSettingsCommentStart = lineSeparator + lineSeparator + "      // ";
	protected final String iterationCountStart = lineSeparator + "    setMaximumIterations( ";
	protected final String automaticStopStart = lineSeparator + "    setAutoStop( ";
	protected final String stopConditionsEnable = lineSeparator + "    setUserControlledStop( true );";
	protected final String beforeEachRunCommentStart = lineSeparator + "    // ";
	protected final String beforeEachRunCommentEnd = lineSeparator + "    ";
	protected final String beforeEachRunCodeStart = lineSeparator;
	protected final String beforeEachRunEnd = lineSeparator;
	protected final String parameterSettingsCommentStart = lineSeparator + lineSeparator + "    // ";
	protected final String parameterSettingsCommentEnd = lineSeparator + "    double _value; ";
	protected final String stepSettingStart = lineSeparator + "    setParameterVariableStepSize(_oqvar_";
	protected final String missingStepStart = lineSeparator + "    error( \"";
	protected final String minSettingStart = lineSeparator + "    setParameterVariableLowerBound( _oqvar_";
	protected final String missingMinStart = lineSeparator + "    error( \"";
	protected final String maxSettingStart = lineSeparator + "    setParameterVariableUpperBound( _oqvar_";
	protected final String missingMaxStart = lineSeparator + "    error( \"";
	protected final String addVariableStart = lineSeparator + "    setParameterVariableName( _oqvar_";
	protected final String addVariableNameEnd = "\" );" + lineSeparator + "    addParameterVariable( _oqvar_";
	protected final String suggestedValueStart = lineSeparator + "    setParameterVariableSuggestedValue( _oqvar_";
	protected final String suggestedSolutionAdd = lineSeparator + "    addSuggestedSolution();";
	protected final String parameterSettingsEnd = lineSeparator;
	protected final String constraintsCommentStart = lineSeparator + "      // ";
	protected final String constraintsCommentEnd = lineSeparator;
	protected final String constraintCheckStart = lineSeparator + "    {" + lineSeparator + "      double _t = ";
	protected final String constraintExpressionStart = lineSeparator;
	protected final String constraintCheckEnd = lineSeparator + "    }";
	protected final String linearConstraintStart = lineSeparator + "    ";
	protected final String linearConstraintArgsStart = "();" + lineSeparator + "    setLinearConstraintRHS( _constraint";
	protected final String linearConstraintTermStart = lineSeparator + "    addLinearConstraintVariable( _constraint";
	protected final String nonlinearConstraintStart = lineSeparator + "    COptQuestStringConstraint _constraint";
	protected final String nonlinearConstraintArgsStart = " = new COptQuestStringConstraint();" + lineSeparator + "    setConstraintEquation( _constraint";
	protected final String constraintAddStart = lineSeparator + "    addConstraint( _constraint";
	protected final String constraintAddEnd = " );" + lineSeparator;
	protected final String nonlinearConstraintsNote = lineSeparator + "    setRejectNonLinear( true );" + lineSeparator;
	protected final String requirementsSetupCommentStart = lineSeparator + "      // ";
	protected final String requirementsSetupCommentEnd = lineSeparator;
	protected final String requirementUpperBoundStart = lineSeparator + "    setRequirementUpperBound( _requirement";
	protected final String requirementLowerBoundStart = lineSeparator + "    setRequirementLowerBound( _requirement";
	protected final String requirementAddStart = lineSeparator + "    addRequirement( _requirement";
	protected final String requirementsSetupEnd = lineSeparator;
	protected final String replicationsCommentStart = lineSeparator + lineSeparator + "      // ";
	protected final String useReplicationsStart = lineSeparator + "    setUseReplications( ";
	protected final String fixedReplicationsStart = lineSeparator + "    setFixedReplicationsNumber( ";
	protected final String variableReplicationsStart = lineSeparator + "    setVariableReplicationsNumber( ";
	protected final String setupOptimizationMethodEnd = lineSeparator + "  }" + lineSeparator + "}";
	protected final String classEnd = lineSeparator;
	
	/**
	 * Builds the full Java source of the optimization experiment class in one buffer and returns
	 * it. Ranges of user-written code are recorded in markers. A logElementBufferSize of 0 leaves
	 * the log buffer size unset. Options is a bit set: bits 4 and 8 enable the snapshot method
	 * and, when bit 1 is clear, main(). Options must also pass the 19-bit check near the engine
	 * settings.
	 */
	public String generateSource(OptimizationExperiment experiment, List<ISourceMarker> markers, int logElementBufferSize, long options)
	{
		StringBuffer c = new StringBuffer();
		Model model = experiment.getModel();
		String className = ModelCodegenUtils.getExperimentPrefix((AbstractModelElement) experiment);
		
		class OutputMark
		{
			int start = 0;
			boolean changed = false;
			
			void reset()
			{
				start = c.length();
				changed = false;
			}
			
			void markChanged()
			{
				changed = true;
			}
			
			boolean rollbackIfUnchanged()
			{
				boolean res = changed;
				if (!changed)
				{
					c.delete(start, c.length());
				}
				reset();
				return res;
			}
		}
		new OutputMark();
		// Every user-supplied snippet below is emitted between dug.beginPlace(element, propertyName)
		// and dug.endPlace(), so the recorded range covers exactly that text. New sections with user
		// code need the same pairing.
		CodePlaceWriter dug = new CodePlaceWriter(this, c, markers, options, model);
		// jumpman appends into the same buffer c and records markers through dug. Its output lands
		// at the current end of c, in call order.
		ShapeCodeEmitter jumpman = new ShapeCodeEmitter(this, c, dug, options, markers);
		
		//Package
		c.append("package ");
		c.append(model.getJavaPackageName());
		c.append(packageEnd);
		c.append(afterPackage);
		
		//Imports
		c.append(ImportsGenerator.DEFAULT.generateImports(model, className));
		c.append(optQuestImport);
		
		OptimizationModelTimeProperties modelTimeProps = experiment.getModelTimeProperties();
		ExperimentPresentationProperties presentationProperties = experiment.getPresentationProperties();
		List<Constraint> constraints;
		List<Requirement> requirements;
		List<ConditionBase> stopConditions;
		//Only enabled conditions are included in optimization export
		if (experiment.getGenerationMode() == 1)
		{
			constraints = new ArrayList<>(experiment.getConstraints().size());
			for (Constraint constraint : experiment.getConstraints())
			{
				if (constraint.isEnabled())
				{
					constraints.add(constraint);
				}
			}
			requirements = new ArrayList<>(experiment.getRequirements().size());
			for (Requirement requirement : experiment.getRequirements())
			{
				if (requirement.isEnabled())
				{
					requirements.add(requirement);
				}
			}
			stopConditions = new ArrayList<>(modelTimeProps.getAdditionalStopConditions().size());
			for (ConditionBase condition : modelTimeProps.getAdditionalStopConditions())
			{
				if (condition.isEnabled())
				{
					stopConditions.add(condition);
				}
			}
		}
		else
		{
			// Outside generation mode 1 these are the experiment's own lists, not copies. Code
			// below must only read them.
			constraints = experiment.getConstraints();
			requirements = experiment.getRequirements();
			stopConditions = modelTimeProps.getAdditionalStopConditions();
		}
		
		// Without a top-level agent class the experiment is typed on Agent, and createRoot emits a
		// throwing body instead of a constructor call.
		String agentClassName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
		IGenericParamHolder genericHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
		//Class head
		c.append(beforeImportText);
		if (experiment.getImportText() != null)
		{
			dug.beginPlace(experiment, "Import");
			c.append(importTextStart);
			c.append(experiment.getImportText());
			c.append(" ");
			dug.endPlace();
			c.append(importTextEnd);
		}
		c.append(beforeClassComment);
		appendDescriptionIndented(c, experiment, 0);
		c.append(classDeclarationStart);
		c.append(experiment.getName());
		c.append(" extends ExperimentOptimization<");
		c.append(agentClassName);
		c.append("> {");
		
		AbstractContainerElement container = experiment;
		ActiveObjectClass superClass = container instanceof ActiveObjectClass ? (ActiveObjectClass) ModelUtilities.getSuperClass((ActiveObjectClass) container) : null;
		List<AbstractGraphicalElement> topLevelAgentReplications = Collections.emptyList();
		//================================
		//Fields
		//================================
		List<PlainVariable> plainVariables = ModelCodegenUtils.sortedPlainVariables(experiment.getPlainVariables());
		List<CollectionVariable> collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
		List<Function> functions = ModelUtilities.filterIgnored(experiment.getFunctions());
		List<TableFunction> tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
		List<CustomDistribution> customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
		
		//================================
		//Class declaration
		//================================
		c.append(commandLineArgumentsIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(commandLineArgumentsDeclaration);
		//================================
		//Databases
		//================================
		if (!container.getDatabases().isEmpty())
		{
			c.append(databasesComment);
			c.append(CodegenMessages.DATABASES_SECTION);
			for (Database d: container.getDatabases())
			{
				if(d.isExcludeFromBuild())
					continue;
				c.append(databaseDeclarationStart);
				c.append(d.getName());
				c.append(" = new Database( this, \"");
				c.append(d.getName());
				c.append("\", ");
				// The switch table maps the database type enum to a case number. Case 1 takes a
				// resource file name (or null) and a password. Case 2 takes host, database name,
				// login and password. Case 3 takes a connection URL, login and password. Any other
				// type aborts generation.
				switch (databaseTypeSwitchTable()[d.getDatabaseType().ordinal()])
				{
					case 1:
						if (d.getResource() != null)
						{
							c.append("\"");
							c.append(ModelUtilities.prepareUserTextForCodegen(d.getFileName()));
							c.append("\"");
						}
						else
						{
							c.append("null");
						}
						c.append(", null, ");
						c.append(ModelCodegenUtils.charArrayLiteral(d.getPassword()));
						break;
					case 2:
						c.append(ModelCodegenUtils.getJdbcDriverName(d));
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getHost()));
						c.append("\", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getDatabaseName()));
						c.append("\", ");
						c.append(ModelCodegenUtils.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(d.getLogin())));
						c.append(", ");
						c.append(ModelCodegenUtils.charArrayLiteral(d.getPassword()));
						break;
					case 3:
						c.append(ModelCodegenUtils.getJdbcDriverName(d));
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(d.getConnectionURL()));
						c.append("\", ");
						c.append(ModelCodegenUtils.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(d.getLogin())));
						c.append(", ");
						c.append(ModelCodegenUtils.charArrayLiteral(d.getPassword()));
						break;
					default:
						throw new IllegalStateException("Unsupported Database Type: " + d.getDatabaseType());
				}
				c.append(" );");
			}
			c.append(databasesEnd);
		}
		//================================
		//Queries
		//================================
		if (!container.getQueries().isEmpty())
		{
			c.append(queriesComment);
			c.append(CodegenMessages.QUERIES_SECTION);
			for (Query q: container.getQueries())
			{
				if(q.isExcludeFromBuild())
					continue;
				c.append(queryDeclarationStart);
				c.append(q.getName());
				c.append(" = new Query( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(q.getName()));
				c.append("\", ");
				if (q.getDatabaseCode() != null)
				{
					dug.beginPlace(q, "Table Statement Element Database Code");
					c.append(queryDatabaseCodeStart);
					c.append(q.getDatabaseCode());
					c.append(" ");
					dug.endPlace();
					c.append(queryDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append(q.getQueryType() == QueryTypeEnum.TABLE);
				c.append(", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(q.getQueryType() == QueryTypeEnum.TABLE ? q.getTableName() : q.getSqlStatement()));
				c.append("\"");
				// Mapping queries become anonymous Query subclasses.
				// createNewRowElementInstance_xjal builds one row object, and
				// registerNewRowElement_xjal finishes it. Both switches below use the same
				// mapping-type table and must agree case for case.
				if (q.isMapping())
				{
					c.append(", new String[][] {");
					for (Pair<String, String> p: q.getMappingList())
					{
						c.append(queryMappingPairStart);
						c.append(ModelUtilities.prepareUserTextForCodegen(p.getFirst()));
						c.append("\", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(p.getSecond()));
						c.append("\" },");
					}
					c.append(queryMappingEndAndInstanceMethodStart);
					switch (queryMappingTypeSwitchTable()[q.getMappingType().ordinal()])
					{
						case 1:
						{
							ItemReference rInst = q.getEmbeddedObjectReference();
							// Only a resolved reference to a replicated embedded object can
							// receive rows. Otherwise the generated method throws at run time
							// instead of generation failing now.
							if (rInst != null && rInst.isResolved() && ModelUtilities.isReplicated((EmbeddedObject)rInst.getElement()))
							{
								String arrayName = rInst.getElementName();
								String agentName = ((EmbeddedObject)rInst.getElement()).getFullJavaTypeName();
								c.append(replicatedIndexDeclaration);
								c.append(arrayName);
								c.append(".size();");
								c.append(replicatedElementDeclarationIndent);
								c.append(agentName);
								c.append(" element = instantiate_");
								c.append(q.getEmbeddedObjectReference().getElementName());
								c.append(instantiateCallEndAndSetupStart);
								c.append(arrayName);
								c.append(setupCallEndAndReturn);
								break;
							}
							c.append(missingReplicatedAgentThrow);
							c.append(CodegenMessages.MISSING_REPLICATED_AGENT);
							c.append("\");");
							break;
						}
						case 2:
						{
							ItemReference rInst = q.getCollectionReference();
							if (rInst != null && rInst.isResolved())
							{
								c.append(collectionItemDeclarationIndent);
								c.append(((CollectionVariable)rInst.getElement()).getElementClass());
								c.append(" item = new ");
								c.append(((CollectionVariable)rInst.getElement()).getElementClass());
								c.append("();");
								c.append(collectionAddIndent);
								c.append(rInst.getElementName());
								c.append(collectionAddAndReturn);
								break;
							}
							c.append(missingCollectionThrow);
							c.append(CodegenMessages.MISSING_COLLECTION);
							c.append("\");");
							break;
						}
						default:
							throw new IllegalStateException("Unsupported Query Mapping Type: " + q.getMappingType());
					}
					c.append(registerMethodStart);
					// For replicated agents, registration runs doBeforeCreate with index size()-1,
					// then create() and, if requested, start(). Collection rows need nothing here
					// because the instance method already added them.
					switch (queryMappingTypeSwitchTable()[q.getMappingType().ordinal()])
					{
						case 1:
						{
							ItemReference rInst = q.getEmbeddedObjectReference();
							if (rInst != null && rInst.isResolved() && ModelUtilities.isReplicated((EmbeddedObject)rInst.getElement()))
							{
								String arrayName = rInst.getElementName();
								String agentName = ((EmbeddedObject)rInst.getElement()).getFullJavaTypeName();
								c.append(registerObjectDeclarationIndent);
								c.append(agentName);
								c.append(" object = (");
								c.append(agentName);
								c.append(registerCastEndAndBeforeCreateCall);
								c.append(arrayName);
								c.append("_xjal( object, ");
								c.append(arrayName);
								c.append(registerCreateAndStart);
								break;
							}
							c.append(registerMissingReplicatedAgentThrow);
							c.append(CodegenMessages.MISSING_REPLICATED_AGENT);
							c.append("\");");
							break;
						}
						case 2:
							break;
						default:
							throw new IllegalStateException("Unsupported Query Mapping Type: " + q.getMappingType());
					}
					c.append(registerMethodEnd);
					dug.insertCodePlace(q, 2, true, false);
					c.append(queryAnonymousClassEnd);
				}
				else
					c.append(" );");
			}
			c.append(queriesEnd);
		}
		//================================
		//Tables
		//================================
		if (!container.getTables().isEmpty())
		{
			c.append(tablesComment);
			c.append(CodegenMessages.TABLES_SECTION);
			for (KeyValueTable t: container.getTables())
			{
				if(t.isExcludeFromBuild())
					continue;
				c.append(tableDeclarationStart);
				c.append(ModelUtilities.getAutoboxedType(t.getKeyColumnType()));
				c.append(", ");
				c.append(ModelUtilities.getAutoboxedType(t.getValueColumnType()));
				c.append("> ");
				c.append(t.getName());
				c.append(" = new KeyValueTable<");
				c.append(ModelUtilities.getAutoboxedType(t.getKeyColumnType()));
				c.append(", ");
				c.append(ModelUtilities.getAutoboxedType(t.getValueColumnType()));
				c.append(">( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getName()));
				c.append("\", ");
				if (t.getDatabaseCode() != null)
				{
					dug.beginPlace(t, "Table Statement Element Database Code");
					c.append(tableDatabaseCodeStart);
					c.append(t.getDatabaseCode());
					c.append(" ");
					dug.endPlace();
					c.append(tableDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getTableName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getKeyColumnName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(t.getValueColumnName()));
				c.append("\" );");
			}
			c.append(tablesEnd);
		}
		//================================
		//Inserts
		//================================
		if (!container.getInserts().isEmpty())
		{
			c.append(insertsComment);
			c.append(CodegenMessages.INSERTS_SECTION);
			for (Insert ins: container.getInserts())
			{
				if(ins.isExcludeFromBuild())
					continue;
				c.append(insertDeclarationStart);
				c.append(ins.getName());
				c.append(" = new Insert( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(ins.getName()));
				c.append("\", ");
				if (ins.getDatabaseCode() != null)
				{
					dug.beginPlace(ins, "Table Statement Element Database Code");
					c.append(insertDatabaseCodeStart);
					c.append(ins.getDatabaseCode());
					c.append(" ");
					dug.endPlace();
					c.append(insertDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(ins.getTableName()));
				c.append("\", new String[] {");
				List<Pair<String, String>> l = ins.getMappingList();
				// Column names and value expressions come from the same mapping list. Index i2 of
				// the column array, of the value-text array and of values[i2] in _evaluateValues
				// all describe the same column.
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertColumnStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i2).getFirst()));
					c.append("\",");
				}
				c.append(insertColumnsEndAndValuesStart);
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertValueStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i2).getSecond()));
					c.append("\",");
				}
				c.append(insertValuesEndAndAnonymousStart);
				c.append(ins.getName());
				c.append(insertAnonymousClassHeader);
				dug.insertCodePlace(ins, 3, true, false);
				c.append(insertAnonymousClassEnd);
				c.append(insertEvaluateMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(insertEvaluateMethodStart);
				c.append(ins.getName());
				c.append("_evaluateValues(Object[] values) {");
				// The value is written here as raw Java, unlike the quoted copy above, so the
				// expression is evaluated when the insert runs.
				for (int i2 = 0; i2 < l.size(); i2++)
				{
					c.append(insertEvaluateValueStart);
					c.append(i2);
					c.append(" ] = ");
					c.append(l.get(i2).getSecond());
					c.append(insertEvaluateValueEnd);
				}
				c.append(insertEvaluateMethodEnd);
			}
			c.append(insertsEnd);
		}
		//================================
		//Updates
		//================================
		if (!container.getUpdates().isEmpty())
		{
			c.append(updatesComment);
			c.append(CodegenMessages.UPDATES_SECTION);
			for (Update upd: container.getUpdates())
			{
				if(upd.isExcludeFromBuild())
					continue;
				c.append(updateDeclarationStart);
				c.append(upd.getName());
				c.append(" = new Update( \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getName()));
				c.append("\", ");
				if (upd.getDatabaseCode() != null)
				{
					dug.beginPlace(upd, "Table Statement Element Database Code");
					c.append(updateDatabaseCodeStart);
					c.append(upd.getDatabaseCode());
					c.append(" ");
					dug.endPlace();
					c.append(updateDatabaseCodeEnd);
				}
				else
				{
					c.append("null, ");
				}
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getTableName()));
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(upd.getKeyColumn()));
				c.append("\", new String[][] {");
				List<MappingTable> tables = upd.getMappingTables();
				for (int i2 = 0; i2 < tables.size(); i2++)
				{
					c.append(updateMappingTableStart);
					List<Pair<String,String>> l = tables.get(i2).getMappingList();
					for (int i3 = 0; i3 < l.size(); i3++)
					{
						c.append("\"");
						c.append(ModelUtilities.prepareUserTextForCodegen(l.get(i3).getFirst()));
						c.append("\", ");
					}
					c.append(" },");
				}
				c.append(updateMappingEndAndAnonymousStart);
				c.append(upd.getName());
				c.append(updateAnonymousClassHeader);
				dug.insertCodePlace(upd, 3, true, false);
				c.append(updateAnonymousClassEnd);
				c.append(updateEvaluateMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(updateEvaluateMethodStart);
				c.append(upd.getName());
				c.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
				// keyValues[i2] and updateValues[i2][i3] follow the same table and mapping order
				// as the column-name arrays written above.
				for (int i2 = 0; i2 < tables.size(); i2++)
				{
					MappingTable mt = tables.get(i2);
					c.append(updateKeyValueStart);
					c.append(i2);
					c.append(" ] = ");
					c.append(mt.getKeyValue());
					c.append(updateKeyValueEnd);
					List<Pair<String,String>> l = mt.getMappingList();
					for (int i3 = 0; i3 < l.size(); i3++)
					{
						c.append(updateValueStart);
						c.append(i2);
						c.append(" ][ ");
						c.append(i3);
						c.append(" ] = ");
						c.append(l.get(i3).getSecond());
						c.append(updateValueEnd);
					}
				}
				c.append(updateEvaluateMethodEnd);
			}
			c.append(updatesEnd);
		}
		//================================
		//Text Files
		//================================
		if (!container.getTextFiles().isEmpty())
		{ 
			c.append(textFilesComment);
			c.append(CodegenMessages.TEXT_FILES_SECTION);
			for (TextFile tf: container.getTextFiles())
			{
				if(tf.isExcludeFromBuild())
					continue;
				c.append(textFileDeclarationStart);
				c.append(tf.getName());
				c.append(" = new TextFile( this, \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(container)));
				c.append("\", ");
				switch (textFileTypeSwitchTable()[tf.getType().ordinal()])
				{
					case 1:
						c.append(tf.getMode().getEngineConstant());
						c.append(", \"");
						c.append(ModelUtilities.prepareUserTextForCodegen(tf.getFileName()));
						c.append("\"");
						break;
					case 2:
						c.append("createURL_xjal(\"");
						c.append(ModelUtilities.prepareUserTextForCodegen(tf.getUrl()));
						c.append("\")");
						break;
					default:
						throw new IllegalStateException("Unsupported TextFile Type: " + tf.getType());
				}
				c.append(", ");
				if (tf.getCharsetName() == null)
					c.append("null");
				else
				{
					c.append("\"");
					c.append(ModelUtilities.prepareUserTextForCodegen(tf.getCharsetName()));
					c.append("\"");
				}
				c.append(", ");
				c.append(ModelCodegenUtils.charArrayLiteral(tf.getSeparators()));
				c.append(" );");
			}
			c.append(textFilesEnd);
		}
		//================================
		//Excel Files
		//================================
		if (!container.getExcelFiles().isEmpty())
		{
			String ownerName = ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(container));
			c.append(excelFilesComment);
			c.append(CodegenMessages.EXCEL_FILES_SECTION);
			for (ExcelFile xl: container.getExcelFiles())
			{
				if(xl.isExcludeFromBuild())
					continue;
				c.append(excelFileDeclarationStart);
				c.append(xl.getName());
				c.append(" = new ExcelFile( ");
				c.append(container.getName());
				c.append(".this, \"");
				c.append(ownerName);
				c.append("\", \"");
				c.append(ModelUtilities.prepareUserTextForCodegen(xl.getFileName()));
				c.append("\", ");
				c.append(xl.isSaveInSnapshot());
				c.append(" );");
			}
			c.append(excelFilesEnd);
		}
		//================================
		//Analysis Data Elements
		//================================
		List<AbstractDataElement> analysisDataElements = ModelUtilities.filterIgnored(container.getAnalysisDataElements());
		//Charts with dataset expressions
		List<IDatasetExpressions> alchs = (List) ModelCodegenUtils.getDatasetCharts(container);
		//Automatically updated data elements
		List<IDataUpdatingElement> updElements = new ArrayList<>(analysisDataElements.size() + alchs.size());
		Iterator<?> updIterator = new MultiListIterator(new Iterable[]{analysisDataElements, alchs});
		while (updIterator.hasNext())
		{
			IDataUpdatingElement iDue = (IDataUpdatingElement) updIterator.next();
			if (iDue.isAutoUpdate())
				updElements.add(iDue);
		}
		c.append(experimentAccessorIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(experimentAccessorStart);
		c.append(container.getName());
		c.append(experimentAccessorEnd);
		c.append(engineMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(engineMethodStart);
		dug.startBlock();
		c.append(plainVariablesComment);
		c.append(CodegenMessages.PLAIN_VARIABLES_SECTION);
		for (PlainVariable pv : plainVariables)
		{
			dug.markBlockUsed();
			appendDescription(c, pv);
			c.append(plainVariableIndent);
			if(pv.getAccessType() != AccessTypeEnum.defaultAccess)
			{
				c.append(pv.getAccessType());
				c.append(" ");
			}
			if(pv.isStaticVariable())
			{
				c.append("static ");
			}
			if(pv.isConstant())
			{
				c.append("final ");
			}
			if(!pv.isStaticVariable() && !pv.isSaveInSnapshot())
			{
				c.append("transient ");
			}
			// An empty type becomes Object in generation mode 1. Mode 0 emits the empty type as it
			// stands.
			final boolean replaceType = pv.getType() == null || pv.getType().trim().length() <= 0;
			if (!replaceType || experiment.getGenerationMode() == 0)
			{
				dug.beginPlace(pv, "Type");
				c.append(plainVariableTypeStart);
				c.append(pv.getType());
				c.append(" ");
				dug.endPlace();
				c.append(plainVariableTypeEnd);
			}
			else
			{
				c.append("Object");
			}
			c.append(" ");
			c.append(pv.getName());
			if (pv.getInitialValue().getCode() != null)
			{
				c.append(" = ");
				// The array-initializer prefix goes outside the marked range, so the marker covers
				// only the user's initial-value code.
				c.append(CommonCodegenUtils.processArrayInitializer(pv.getInitialValue(), pv.getType()));
				dug.beginPlace(pv, "Initial Value");
				c.append(plainVariableInitialValueStart);
				c.append(pv.getInitialValue().getCode());
				c.append(" ");
				dug.endPlace();
				c.append(";");
			}
			else
			{
				// A final field must be assigned, so an uninitialized constant gets the Java
				// default for its type plus an explanatory comment.
				if (pv.isConstant())
				{
					c.append(" = ");
					c.append(ModelUtilities.getJavaDefaultValue(pv.getType()));
					c.append("; // ");
					c.append(CodegenMessages.UNINITIALIZED_CONSTANT);
				}
				else
				{
					c.append(";");
				}
			}
		}
		c.append(plainVariablesEnd);
		dug.endBlock();
		c.append(collectionVariablesComment);
		c.append(CodegenMessages.COLLECTION_VARIABLES_SECTION);
		for (CollectionVariable cv: collectionVariables)
		{
			dug.markBlockUsed();
			appendDescription(c, cv);
			c.append(collectionVariableIndent);
			if(cv.getAccessType() != AccessTypeEnum.defaultAccess)
			{
				c.append(cv.getAccessType());
				c.append(" ");
			}
			if(cv.isStaticVariable())
			{
				c.append("static ");
			}
			boolean translate = isCustomCollection(cv);
			if (translate)
			{
				dug.beginPlace(cv, "Collection Class");
			}
			c.append(collectionClassStart);
			c.append(cv.getCollectionClass());
			c.append(" ");
			if (translate)
				dug.endPlace();
			if (cv.getElementClass() != null)
			{
				c.append("<");
				dug.beginPlace(cv, "Element Class");
				c.append(collectionElementClassStart);
				c.append(cv.getElementClass());
				c.append(" ");
				dug.endPlace();
				// Map collection classes take two type arguments. A missing value class falls back
				// to Object.
				if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(cv.getCollectionClass()))
				{
					c.append(", ");
					if (cv.getValueElementClass() != null)
					{
						dug.beginPlace(cv, "Value Element Class");
						c.append(collectionValueClassStart);
						c.append(cv.getValueElementClass());
						c.append(" ");
						dug.endPlace();
					}
					else
					{
						c.append("Object");
					}
				}
				c.append(">");
			}
			c.append(" ");
			c.append(cv.getName());
			c.append(" = new ");
			c.append(cv.getCollectionClass());
			ModelCodegenUtils.appendCollectionTypeParameters(c, cv);
			c.append("();");
		}
		c.append(collectionVariablesEnd);
		dug.endBlock();
		if (!functions.isEmpty())
		{
			c.append(functionsComment);
			c.append(CodegenMessages.FUNCTIONS_SECTION);
			for (Function f: functions)
			{
				c.append(functionIndent);
				appendDescription(c, f);
				jumpman.appendCustomModifierCode(f);
				c.append(functionModifiersStart);
				if (f.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(f.getAccess());
					c.append(" ");
				}
				if(f.isStaticFunction())
				{
					c.append("static ");
				}
				if (f.getReturnModificator() == ReturnModificatorEnum.VOID || f.getReturnType() == null || f.getReturnType().trim().length() <= 0)
				{
					c.append("void");
				}
				else
				{
					dug.beginPlace(f, "ReturnType");
					c.append(functionReturnTypeStart);
					c.append(f.getReturnType());
					c.append(" ");
					dug.endPlace();
					c.append(functionReturnTypeEnd);
				}
				c.append(" ");
				c.append(f.getName());
				c.append("( ");
				jumpman.appendParameterDeclarations(f.getArguments(), false, false);
				c.append(" ) { ");
				if(f.getBody() != null)
				{
					c.append(functionBodyIndent);
					dug.beginPlace(f, "Body");
					c.append(functionBodyStart);
					c.append(f.getBody());
					c.append(" ");
					dug.endPlace();
				}
				c.append(functionEnd);
			}
		}
		if (!tableFunctions.isEmpty())
		{
			c.append(tableFunctionsComment);
			c.append(CodegenMessages.TABLE_FUNCTIONS_SECTION);
			// values is shared by all table functions. Each pass adds the function's points, sorts
			// them, emits arguments and values from the same sorted list so the pairs stay
			// aligned, and clears it at the end of the pass. Skipping the clear would leak points
			// into the next function.
			List<TableFunctionValue> values = new ArrayList<>();
			for (final TableFunction p: tableFunctions)
			{
				values.addAll((List) p.getValues());
				Collections.sort(values);
				c.append(tableFunctionIndent);
				// Database-loaded table functions get no arrays, only a non-final field. The load
				// method at the end of the class assigns that field when it is still unset.
				final boolean loadFromDatabase = p.isLoadFromDatabase();
				if (!loadFromDatabase)
				{
					c.append(tableFunctionArgumentsFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionArgumentsFieldStart);
					c.append(p.getName());
					c.append("_Arguments_xjal = _");
					c.append(p.getName());
					c.append("_Arguments_xjal();");
					c.append(tableFunctionArgumentsMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionArgumentsMethodStart);
					c.append(p.getName());
					c.append(tableFunctionArgumentsArrayStart);
					for(TableFunctionValue v: values)
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getArgument()));
						c.append(", ");
					}
					c.append(tableFunctionArgumentsArrayEnd);
				}
				if (!loadFromDatabase)
				{
					c.append(tableFunctionValuesFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionValuesFieldStart);
					c.append(p.getName());
					c.append("_Values_xjal = _");
					c.append(p.getName());
					c.append("_Values_xjal();");
					c.append(tableFunctionValuesMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(tableFunctionValuesMethodStart);
					c.append(p.getName());
					c.append(tableFunctionValuesArrayStart);
					for(TableFunctionValue v: values)
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
						c.append(", ");
					}
					c.append(tableFunctionValuesArrayEnd);
				}
				values.clear();
				c.append(tableFunctionCommentStart);
				c.append(String.format(CodegenMessages.TABLE_FUNCTION_COMMENT, p.getName()));
				c.append(tableFunctionCommentEnd);
				if(p.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(p.getAccess());
					c.append(" ");
				}
				if(p.isStaticFunction())
				{
					c.append("static ");
				}
				if (!loadFromDatabase)
				{
					c.append("final TableFunction ");
					c.append(p.getName());
					c.append(" = new TableFunction( _");
					c.append(p.getName());
					c.append("_Arguments_xjal, _");
					c.append(p.getName());
					c.append("_Values_xjal, ");
					c.append(tableFunctionInterpolationStart);
					c.append(p.getInterpolationMethod().getEngineConstant());
					c.append(", ");
					c.append(p.getApproximationOrder());
					c.append(", ");
					c.append(p.getOutOfRangeBehaviour().getEngineConstant());
					c.append(",");
					c.append(tableFunctionCustomValueStart);
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(p.getOutOfRangeCustomValue()));
					c.append(" );");
				}
				else
				{
					c.append("TableFunction ");
					c.append(p.getName());
					c.append(";");
				}
				c.append(tableFunctionGetterIndent);
				appendDescription(c, p);
				c.append(tableFunctionGetterStart);
				if (p.getAccess() != AccessTypeEnum.defaultAccess)
				{
					c.append(p.getAccess());
					c.append(" ");
				}
				if(p.isStaticFunction())
				{
					c.append("static ");
				}
				c.append("final double ");
				c.append(p.getName());
				c.append("( double x ) { return ");
				c.append(p.getName());
				c.append(".get( x ); }");
			}
		}
		if (!customDistributions.isEmpty())
		{
			c.append(customDistributionsComment);
			c.append(CodegenMessages.CUSTOM_DISTRIBUTIONS_SECTION);
			List<TableFunctionValue> values = new ArrayList<>();
			List<Double> sampleValues = new ArrayList<>();
			for (final CustomDistribution p: customDistributions)
			{
				String resultTypeName = "CustomDistribution"; String methodAccessor = "get"; String valueType = "double";
				final boolean loadFromDatabase = p.isLoadFromDatabase();
				switch (customDistributionTypeSwitchTable()[p.getType().ordinal()])
				{
					case 2:
						methodAccessor = "getInt";
						valueType = "int";
					// Case 2 falls through to here on purpose. It has already switched the getter
					// to getInt and the value type to int, and then shares the whole definition
					// handling with case 1.
					case 1:
						switch (customDistributionDefinitionTypeSwitchTable()[p.getDefinitionType().ordinal()])
						{
							case 1:
							case 2:
								values.addAll((List) p.getValues());
								Collections.sort(values);
								if (!loadFromDatabase)
								{
									c.append(distributionArgumentsFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionArgumentsFieldStart);
									c.append(p.getName());
									c.append("_Arguments_xjal = _");
									c.append(p.getName());
									c.append("_Arguments_xjal();");
									c.append(distributionArgumentsMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionArgumentsMethodStart);
									c.append(p.getName());
									c.append(distributionArgumentsArrayStart);
									for(TableFunctionValue v: values)
									{
										c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getArgument()));
										c.append(", ");
									}
									c.append(distributionArgumentsArrayEnd);
									c.append(distributionValuesFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionValuesFieldStart);
									c.append(p.getName());
									c.append("_Values_xjal = _");
									c.append(p.getName());
									c.append("_Values_xjal();");
									c.append(distributionValuesMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(distributionValuesMethodStart);
									c.append(p.getName());
									c.append(distributionValuesArrayStart);
									for(TableFunctionValue v: values)
									{
										c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
										c.append(", ");
									}
									c.append(distributionValuesArrayEnd);
								}
								values.clear();
								break;
							case 3:
								// Sample values are sorted before emission. For int distributions
								// intValue truncates toward zero, so 2.7 becomes 2 and -2.7
								// becomes -2.
								sampleValues.addAll(p.getSample());
								Collections.sort(sampleValues);
								if (!loadFromDatabase)
								{
									c.append(sampleValuesFieldIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(sampleValuesFieldStart);
									c.append(valueType);
									c.append("[] _");
									c.append(p.getName());
									c.append("_Values_xjal = _");
									c.append(p.getName());
									c.append("_Values_xjal();");
									c.append(sampleValuesMethodIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(sampleValuesMethodStart);
									c.append(valueType);
									c.append("[] _");
									c.append(p.getName());
									c.append(sampleValuesArrayStart);
									c.append(valueType);
									c.append("[] { ");
									switch (customDistributionTypeSwitchTable()[p.getType().ordinal()])
									{
										case 1:
											for (Double v: sampleValues)
											{
												c.append(CommonCodegenUtils.prepareDoubleForCodegen(v));
												c.append(", ");
											}
											break;
										default:
											for (Double v: sampleValues)
											{
												c.append(v.intValue());
												c.append(", ");
											}
											break;
									}
									c.append(sampleValuesArrayEnd);
								}
								sampleValues.clear();
								break;
							default:
								break;
						}
						break;
					case 3:
						// Without an options list, only a comment is emitted. The continue also
						// skips the field and the getter for this distribution.
						if (!ModelCodegenUtils.hasValidOptions(p))
						{
							c.append(missingOptionsListCommentStart);
							c.append(p.getName());
							c.append(missingOptionsListCommentEnd);
							continue;
						}
						valueType = p.getOptionsList().getName();
						resultTypeName = "CustomDistributionOfOptions<" + valueType + ">";
						if (!loadFromDatabase)
						{
							c.append(optionArgumentsFieldIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionArgumentsFieldStart);
							c.append(valueType);
							c.append("[] _");
							c.append(p.getName());
							c.append("_Arguments_xjal = _");
							c.append(p.getName());
							c.append("_Arguments_xjal();");
							c.append(optionArgumentsMethodIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionArgumentsMethodStart);
							c.append(valueType);
							c.append("[] _");
							c.append(p.getName());
							c.append(optionArgumentsArrayStart);
							c.append(valueType);
							c.append("[] { ");
							for(CustomDistributionOptionValue v: (List<CustomDistributionOptionValue>) (List) p.getOptionValues())
							{
								c.append(valueType);
								c.append(".");
								c.append(v.getOption().getName());
								c.append(", ");
							}
							c.append(optionArgumentsArrayEnd);
							c.append(optionValuesFieldIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionValuesFieldStart);
							c.append(p.getName());
							c.append("_Values_xjal = _");
							c.append(p.getName());
							c.append("_Values_xjal();");
							c.append(optionValuesMethodIndent);
							c.append("@MireMexInternalCodegenAPI");
							c.append(optionValuesMethodStart);
							c.append(p.getName());
							c.append(optionValuesArrayStart);
							for(CustomDistributionOptionValue v: (List<CustomDistributionOptionValue>) (List) p.getOptionValues())
							{
								c.append(CommonCodegenUtils.prepareDoubleForCodegen(v.getValue()));
								c.append(", ");
							}
							c.append(optionValuesArrayEnd);
						}
						values.clear();
						break;
					default:
						break;
				}
				// Static distributions have no owner argument. Their getter passes the default
				// random generator explicitly, and they get an extra overload that takes a Random.
				final String ownerParam = p.isStaticModificator() ? "" : ", this";
				c.append(distributionCommentStart);
				c.append(String.format(CodegenMessages.CUSTOM_DISTRIBUTION_COMMENT, p.getName()));
				c.append(distributionCommentEnd);
				if (!loadFromDatabase)
				{
					c.append(distributionFieldIndent);
					c.append(p.isStaticModificator() ? "static " : "");
					c.append(resultTypeName);
					c.append(" ");
					c.append(p.getName());
					c.append(" = new ");
					c.append(resultTypeName);
					c.append("( ");
					// The constructor arguments depend on the definition. Options and histograms
					// pass arguments, values and owner. PDFs also pass the interpolation method.
					// All other definitions (samples) pass only the values.
					if (p.getType() == CustomDistributionTypeEnum.OPTIONS || p.getDefinitionType() == CustomDistributionDefinitionTypeEnum.HISTOGRAM)
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Arguments_xjal, _");
						c.append(p.getName());
						c.append("_Values_xjal");
						c.append(ownerParam);
					}
					else if (p.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF)
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Arguments_xjal, _");
						c.append(p.getName());
						c.append("_Values_xjal, ");
						c.append(p.getInterpolationMethod().getEngineConstant());
						c.append(ownerParam);
					}
					else
					{
						c.append("_");
						c.append(p.getName());
						c.append("_Values_xjal");
						c.append(ownerParam);
					}
					c.append(" );");
				}
				else
				{
					c.append(distributionDatabaseFieldIndent);
					c.append(p.isStaticModificator() ? "static " : "");
					c.append(resultTypeName);
					c.append(" ");
					c.append(p.getName());
					c.append(";");
				}
				c.append(distributionGetterIndent);
				appendDescription(c, p);
				c.append(distributionGetterStart);
				c.append(valueType);
				c.append(" ");
				c.append(p.getName());
				c.append("() { return ");
				c.append(p.getName());
				c.append(".");
				c.append(methodAccessor);
				c.append("(");
				c.append(p.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
				c.append("); }");
				if (p.isStaticModificator())
				{
					c.append(distributionRngGetterStart);
					c.append(valueType);
					c.append(" ");
					c.append(p.getName());
					c.append("( Random rng ) { return ");
					c.append(p.getName());
					c.append(".");
					c.append(methodAccessor);
					c.append("( rng ); }");
				}
				c.append(distributionEnd);
			}
		}
		//================================
		//Schedules
		//================================
		Calendar calendar = Calendar.getInstance();
		for (Schedule schedule: container.getSchedules())
		{
			if(schedule.isExcludeFromBuild())
				continue;
			// Schedules without units are typed on their value type. Schedules with units are
			// typed on the unit type, and their getter returns Double.
			final String scheduleClass = schedule.getUnitType() == UnitType.NONE ? "Schedule<" + schedule.getValueType().getEngineConstant() + ">" 
			: "ScheduleWithUnits<" + schedule.getUnitType().getEngineConstant() + ">";
			final boolean load = schedule.isLoadFromDatabase();
			final boolean hasTimeIntervals = schedule.getRepresentationMode() == RepresentationModeEnum.intervals;
			appendDescription(c, schedule);
			c.append(scheduleFieldStart);
			c.append(scheduleClass);
			c.append(" ");
			c.append(schedule.getName());
			c.append(" = new ");
			c.append(scheduleClass);
			c.append(scheduleConstructorArgsStart);
			c.append(schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits);
			c.append(", ");
			c.append(schedule.getFirstDayOfWeek().getEngineConstant());
			c.append(", ");
			c.append(ModelCodegenUtils.getRepeatTimeCode(schedule));
			c.append(", ");
			c.append(ModelCodegenUtils.getRepeatTimeIntervalCode(schedule));
			c.append(", ");
			c.append(ModelCodegenUtils.getSnapToCode(schedule));
			c.append(", ");
			c.append((Object) schedule.getDefaultValue());
			c.append(", _");
			c.append(schedule.getName());
			c.append("_Starts_xjal(), ");
			if (!hasTimeIntervals && schedule.getExceptions().isEmpty())
				c.append("null");
			else
			{
				// The _Ends_xjal() reference is emitted under the same condition (interval mode,
				// or any exception) that generates the method further down. If one condition
				// changes without the other, the output either calls a missing method or carries
				// an unused one.
				c.append("_");
				c.append(schedule.getName());
				c.append("_Ends_xjal()");
			}
			c.append(", _");
			c.append(schedule.getName());
			c.append("_Values_xjal(), false, ");
			if (schedule.getExceptions().isEmpty())
				c.append("null");
			else
			{
				// The _ExceptionsAnnually_xjal() method exists only when the schedule has
				// exceptions (see the matching block below). Otherwise null is passed here.
				c.append("_");
				c.append(schedule.getName());
				c.append("_ExceptionsAnnually_xjal()");
			}
			c.append(", ");
			// A schedule loaded from the database gets an extra "true" argument, so its
			// constructor call has one more argument than a static one.
			if (load)
				c.append("true, ");
			// This boolean is false only when the container is a MultipleRunsExperiment that
			// allows parallel evaluations. In every other case it is true.
			c.append(!(container instanceof MultipleRunsExperiment) || !((MultipleRunsExperiment)container).isAllowParallelEvaluations());
			if (schedule.getUnitType() != UnitType.NONE)
			{
				c.append(", ");
				c.append(schedule.getUnitOfValue().getEngineConstant());
			}
			c.append(" );");
			//Getter for schedules inside classes
			if (container instanceof ActiveObjectClass)
			{
				c.append(scheduleGetterStart);
				c.append(schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant() : "Double");
				c.append(" ");
				c.append(schedule.getName());
				c.append(scheduleGetterBody);
				c.append(schedule.getName());
				c.append(scheduleGetterEnd);
				if (schedule.getUnitType() != UnitType.NONE)
				{
					c.append(scheduleUnitGetterStart);
					c.append(schedule.getName());
					c.append("( ");
					c.append(schedule.getUnitType().getEngineConstant());
					c.append(scheduleUnitGetterBody);
					c.append(schedule.getName());
					c.append(scheduleUnitGetterEnd);
				}
			}
			//Generate starts
			c.append(scheduleStartsMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(scheduleStartsMethodStart);
			c.append(schedule.getName());
			c.append(scheduleStartsArrayStart);
			// Starts, ends and values are three parallel arrays: all intervals first, then all
			// exceptions, in the same order, so index i describes one entry in each. With database
			// loading the intervals are left out of all three, and only the exceptions remain.
			if (!load)
			{
				for (Interval interval: schedule.getIntervals())
				{
					c.append(ModelCodegenUtils.adjustToFirstDayOfWeek(interval.getStart(), schedule));
					c.append("L, ");
				}
			}
			for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
			{
				// In all-day exception mode both bounds come from the exception's start. The start
				// is moved to the beginning of that day, and the end (below) to the end of the
				// same day. The shared Calendar is reused for every such conversion.
				c.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode() ? ModelCodegenUtils.truncateToDayStart(e.getStart(), calendar) : e.getStart()));
				c.append(", ");
			}
			c.append(scheduleStartsArrayEnd);
			//Generate ends
			if (hasTimeIntervals || !schedule.getExceptions().isEmpty())
			{
				c.append(scheduleEndsMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(scheduleEndsMethodStart);
				c.append(schedule.getName());
				c.append(scheduleEndsArrayStart);
				if (hasTimeIntervals && !load)
				{
					for (Interval interval: schedule.getIntervals())
					{
						// In the week representation, an interval whose end lies before its start
						// is wrapped by adding one day (86400000 ms) and reducing modulo one week
						// (604800000 ms). For example, end 604000000 becomes 690400000 % 604800000
						// = 85600000, and end 3600000 becomes 90000000. Other representations pass
						// the end through unchanged.
						long end = interval.getEnd();
						//Weekly intervals crossing the week boundary
						if (end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week)
							end = (end + 86400000L) % 604800000L;
						c.append(ModelCodegenUtils.adjustToFirstDayOfWeek(end, schedule));
						c.append("L, ");
					}
				}
				for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
				{
					c.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode() ? ModelCodegenUtils.getNextDayStart(e.getStart(), calendar) : e.getEnd()));
					c.append(", ");
				}
				c.append(scheduleEndsArrayEnd);
			}
			//Generate values
			c.append(scheduleValuesMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(scheduleValuesMethodStart);
			c.append(schedule.getName());
			c.append(scheduleValuesArrayStart);
			if (!load)
			{
				for (Interval interval: schedule.getIntervals())
				{
					c.append((Object) interval.getValue());
					c.append(", ");
				}
			}
			for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
			{
				c.append((Object) e.getValue());
				c.append(", ");
			}
			c.append(scheduleValuesArrayEnd);
			//Generate exceptions annually
			if (!schedule.getExceptions().isEmpty())
			{
				c.append(scheduleAnnuallyMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(scheduleAnnuallyMethodStart);
				c.append(schedule.getName());
				c.append(scheduleAnnuallyArrayStart);
				for (com.miremex.objectmodel.elements.graphical.schedule.Exception e: schedule.getExceptions())
				{
					c.append(e.isAnnually());
					c.append(", ");
				}
				c.append(scheduleAnnuallyArrayEnd);
			}
			c.append(scheduleEnd);
		}
		//================================
		//Data Elements
		//================================
		if (!analysisDataElements.isEmpty())
		{
			c.append(dataElementsComment);
			c.append(CodegenMessages.DATA_ELEMENTS_SECTION);
		}
		if (container instanceof ActiveObjectClass && ((ActiveObjectClass)container).isAutocreate())
		{
			final ActiveObjectClass agent = (ActiveObjectClass)container;
			final long samplesNumber = agent.getSamplesToKeep();
			for (DynamicVariable v: agent.getDynamicVariables())
			{
				if(v.isExcludeFromBuild())
					continue;
				if (v.isArray())
				{
					final int size = ModelCodegenUtils.getFlattenedSize(v);
					c.append(arrayDatasetCommentStart);
					c.append(String.format(CodegenMessages.DATASET_COMMENT, v.getName()));
					// Arrays longer than the configured limit get only that many DataSets. For
					// example, a size of 50 with a limit of 20 gives new DataSet[ 20 ].
					final boolean cut = agent.isLimitNumberOfArrayElements() && size > agent.getElementsLimitValue();
					if (cut)
					{
						c.append(arrayDatasetLimitCommentStart);
						c.append(String.format(CodegenMessages.ARRAY_LIMIT_COMMENT, Integer.valueOf(agent.getElementsLimitValue())));
					}
					c.append(arrayDatasetCommentEnd);
					c.append(arrayDatasetFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(arrayDatasetFieldStart);
					c.append(v.getName());
					c.append(arrayDatasetInitStart);
					c.append(v.getName());
					c.append(" = new DataSet[ ");
					c.append(cut ? agent.getElementsLimitValue() : size);
					c.append(arrayDatasetLoopStart);
					c.append(v.getName());
					c.append(arrayDatasetLoopBody);
					c.append(v.getName());
					c.append("[ _i ] = new DataSet( ");
					c.append(samplesNumber);
					c.append(arrayDatasetUpdaterStart);
					c.append(container.getName());
					c.append(".this.");
					c.append(v.getName());
					c.append(arrayDatasetUpdaterValueEnd);
					dug.insertCodePlace(v, 4, true, false);
					c.append(arrayDatasetEnd);
				}
				else
				{
					c.append(datasetCommentStart);
					c.append(String.format(CodegenMessages.DATASET_COMMENT, v.getName()));
					c.append(datasetCommentEnd);
					c.append(datasetFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(datasetFieldStart);
					c.append(v.getName());
					c.append(" = new DataSet( ");
					c.append(samplesNumber);
					c.append(datasetUpdaterStart);
					c.append(container.getName());
					c.append(".this.");
					c.append(v.getName());
					c.append(datasetUpdaterValueEnd);
					dug.insertCodePlace(v, 2, true, false);
					c.append(datasetEnd);
				}
			}
		}
		//Data sets for expressions of charts
		Iterator<IDatasetExpressions> datasetIterator = new TypeFilterIterator<>(alchs, IDatasetExpressions.class);
		while (datasetIterator.hasNext())
		{
			IDatasetExpressions iLc = datasetIterator.next();
			for (ColoredExpression ce : iLc.getDatasetExpressions())
			{
				if(!ce.isExpression2())
					continue;
				// Only expressions with expression2 set get a dataset. The same filter is repeated
				// in the destroy and logging loops so the field names match.
				final String fieldName = ModelCodegenUtils.getDatasetVariableName(ce);
				c.append(expressionDatasetIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(expressionDatasetFieldStart);
				c.append(fieldName);
				c.append(" = new DataSet( ");
				c.append(iLc.getSamplesToKeep());
				c.append(expressionDatasetUpdaterStart);
				c.append("getNumberOfCompletedIterations()");
				// _lastUpdateX keeps the updater from adding more than one point per completed
				// iteration.
				c.append(" == _lastUpdateX ) { return; }");
				// Only a PlotExpression inside a Plot takes x from its horizontal-axis expression.
				// All other expressions use the completed-iteration count as x.
				final boolean saveX = iLc instanceof Plot && ce instanceof PlotExpression;
				c.append(expressionDatasetAddStart);
				if (saveX)
				{
					c.append("_");
					c.append(fieldName);
					c.append("_XValue()");
				}
				else
				{
					c.append("getNumberOfCompletedIterations()");
				}
				c.append(", _");
				c.append(fieldName);
				c.append(expressionDatasetAddValueEnd);
				c.append("getNumberOfCompletedIterations()");
				c.append(expressionDatasetLastUpdateEnd);
				dug.insertCodePlace(ce, 2, true, false);
				c.append(expressionDatasetUpdaterEnd);
				if (saveX)
				{
					c.append(expressionXValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(expressionXValueCommentEnd);
					c.append(expressionXValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(expressionXValueMethodStart);
					c.append(fieldName);
					c.append(expressionXValueMethodSignatureEnd);
					dug.beginPlace(ce, "Item Horizontal Axis Expression");
					c.append(expressionXValueCodeStart);
					c.append(((PlotExpression)ce).getHorizontalAxisExpression());
					c.append(" ");
					dug.endPlace();
					c.append(expressionXValueMethodEnd);
				}
				c.append(expressionYValueCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(expressionYValueCommentEnd);
				c.append(expressionYValueMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(expressionYValueMethodStart);
				c.append(fieldName);
				c.append(expressionYValueMethodSignatureEnd);
				dug.beginPlace(ce, "Item Expression2");
				c.append(expressionYValueCodeStart);
				c.append(ce.getExpression2());
				c.append(" ");
				dug.endPlace();
				c.append(expressionYValueMethodEnd);
			}
		}
		// The DataSet and Histogram2DData branches leave their constructor call open. The
		// AxisDataElement block below closes it, either with " );" or with an updater. Statistics
		// and HistogramData close their own calls.
		for (AbstractDataElement ade: analysisDataElements)
		{
			if (ade instanceof DataSet)
			{
				final DataSet dataSet = (DataSet)ade;
				c.append(dataSetFieldStart);
				c.append(dataSet.getName());
				c.append(" = new DataSet( ");
				c.append(dataSet.getSamplesToKeep());
			}
			else if (ade instanceof Statistics)
			{
				final Statistics s = (Statistics)ade;
				if (s.isDiscrete())
				{
					c.append(statisticsDiscreteFieldStart);
					c.append(s.getName());
					c.append(" = new StatisticsDiscrete(");
				}
				else
				{
					c.append(statisticsContinuousFieldStart);
					c.append(s.getName());
					c.append(" = new StatisticsContinuous(");
				}
				if (s.getValueCode() != null)
				{
					c.append(statisticsUpdaterStart);
					c.append(ModelCodegenUtils.getDataElementClassName(s));
					c.append(statisticsLastUpdateCheck);
					c.append("getNumberOfCompletedIterations()");
					c.append(statisticsAddStart);
					c.append(s.getName());
					c.append("_Value()");
					if (!s.isDiscrete())
						c.append(", time()");
					c.append(statisticsAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(statisticsLastUpdateEnd);
					dug.insertCodePlace(s, 2, true, false);
					c.append(statisticsValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(statisticsValueCommentEnd);
					c.append(statisticsValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(statisticsValueMethodStart);
					c.append(s.getName());
					c.append(statisticsValueMethodSignatureEnd);
					dug.beginPlace(s, "Statistics Value Code");
					c.append(statisticsValueCodeStart);
					c.append(s.getValueCode());
					c.append(" ");
					dug.endPlace();
					c.append(statisticsValueMethodEnd);
				}
				else
				{
					c.append(");");
				}
			}
			else if (ade instanceof Histogram2DData)
			{
				final Histogram2DData hist2dData = (Histogram2DData)ade;
				final boolean withEnvelopes = hist2dData.getEnvelopes() != null && hist2dData.getEnvelopes().length > 0;
				if (withEnvelopes)
				{
					c.append(envelopesFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(envelopesFieldStart);
					c.append(hist2dData.getName());
					c.append("_envelopes = new double[] {");
					for(double d: hist2dData.getEnvelopes())
					{
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(d));
						c.append(", ");
					}
					c.append("};");
				}
				c.append(histogram2DFieldStart);
				c.append(hist2dData.getName());
				c.append(" = new Histogram2DData( ");
				c.append(hist2dData.getHorizontalIntervals());
				c.append(", ");
				dug.beginPlace(hist2dData, "Histogram Data 2d Horizontal Range From Code");
				c.append(histogram2DHorizontalFromStart);
				c.append(hist2dData.getHorizontalRangeFromExpression());
				c.append(" ");
				dug.endPlace();
				c.append(histogram2DHorizontalFromEnd);
				dug.beginPlace(hist2dData, "Histogram Data 2d Horizontal Range To Code");
				c.append(histogram2DHorizontalToStart);
				c.append(hist2dData.getHorizontalRangeToExpression());
				c.append(" ");
				dug.endPlace();
				c.append(histogram2DHorizontalToEnd);
				c.append(hist2dData.getVerticalIntervals());
				c.append(", ");
				dug.beginPlace(hist2dData, "Histogram Data 2d Vertical Range From Code");
				c.append(histogram2DVerticalFromStart);
				c.append(hist2dData.getVerticalRangeFromExpression());
				c.append(" ");
				dug.endPlace();
				c.append(histogram2DVerticalFromEnd);
				dug.beginPlace(hist2dData, "Histogram Data 2d Vertical Range To Code");
				c.append(histogram2DVerticalToStart);
				c.append(hist2dData.getVerticalRangeToExpression());
				c.append(" ");
				dug.endPlace();
				c.append(histogram2DVerticalToEnd);
				if (withEnvelopes)
				{
					c.append("_");
					c.append(hist2dData.getName());
					c.append("_envelopes");
				}
				else
				{
					c.append("null");
				}
			}
			else if (ade instanceof HistogramData)
			{
				final HistogramData histData = (HistogramData)ade;
				if (histData.isMinMaxAutodetect())
				{
					c.append(histogramSmartFieldStart);
					c.append(histData.getName());
					c.append(" = new HistogramSmartData( ");
					c.append(histData.getNumberOfIntervals());
					c.append(", ");
					dug.beginPlace(histData, "Histogram Data Initial Internal Size");
					c.append(histogramIntervalSizeStart);
					c.append(histData.getInitialIntervalSize());
					c.append(" ");
					dug.endPlace();
					c.append(histogramIntervalSizeEnd);
				}
				else
				{
					c.append(histogramSimpleFieldStart);
					c.append(histData.getName());
					c.append(" = new HistogramSimpleData( ");
					c.append(histData.getNumberOfIntervals());
					c.append(", ");
					dug.beginPlace(histData, "Histogram Data Range Minimum");
					c.append(histogramRangeMinStart);
					c.append(histData.getRangeMinExpression());
					c.append(" ");
					dug.endPlace();
					c.append(histogramRangeMinEnd);
					dug.beginPlace(histData, "Histogram Data Range Maximum");
					c.append(histogramRangeMaxStart);
					c.append(histData.getRangeMaxExpression());
					c.append(" ");
					dug.endPlace();
					c.append(histogramRangeMaxEnd);
				}
				c.append(histData.isCalculateCDF());
				c.append(", ");
				c.append(histData.isCalculatePercentiles());
				c.append(", ");
				c.append(ModelCodegenUtils.doubleLiteral(histData.getLowPercent()));
				c.append(", ");
				c.append(ModelCodegenUtils.doubleLiteral(histData.getHighPercent()));
				if (histData.getValue() != null)
				{
					c.append(histogramUpdaterStart);
					c.append("getNumberOfCompletedIterations()");
					c.append(histogramAddStart);
					c.append(histData.getName());
					c.append(histogramAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(histogramLastUpdateEnd);
					dug.insertCodePlace(histData, 2, true, false);
					c.append(histogramValueCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(histogramValueCommentEnd);
					c.append(histogramValueMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(histogramValueMethodStart);
					c.append(histData.getName());
					c.append(histogramValueMethodSignatureEnd);
					dug.beginPlace(histData, "Histogram Data Value Code");
					c.append(histogramValueCodeStart);
					c.append(histData.getValue());
					c.append(" ");
					dug.endPlace();
					c.append(histogramValueMethodEnd);
				}
				else
				{
					c.append(" );");
				}
			}
			else
			{
				// An unknown data element type aborts generation instead of emitting a
				// half-written field.
				throw new IllegalStateException("Incorrect AbstractDataElement: " + ade);
			}
			if (ade instanceof AxisDataElement)
			{
				final AxisDataElement xData = (AxisDataElement)ade;
				// Without a frozen x axis and without either axis expression there is nothing to
				// update, so the call is closed without an updater.
				if (!xData.isFreezeXAxis() && xData.getHorizontalAxisExpression() == null && xData.getVerticalAxisExpression() == null)
				{
					c.append(" );");
				}
				else
				{
					c.append(axisDataUpdaterStart);
					c.append(ModelCodegenUtils.getDataElementClassName(ade));
					c.append(axisDataLastUpdateCheck);
					c.append("getNumberOfCompletedIterations()");
					// x is the iteration count when the axis is frozen, otherwise the X expression
					// method, otherwise 0. A missing vertical expression likewise gives y = 0.
					c.append(axisDataAddStart);
					if (xData.isFreezeXAxis())
						c.append("getNumberOfCompletedIterations()");
					else if (xData.getHorizontalAxisExpression() != null)
					{
						c.append("_");
						c.append(xData.getName());
						c.append("_XValue()");
					}
					else
					{
						c.append("0");
					}
					c.append(", ");
					if (xData.getVerticalAxisExpression() != null)
					{
						c.append("_");
						c.append(xData.getName());
						c.append("_YValue()");
					}
					else
					{
						c.append("0");
					}
					c.append(axisDataAddEnd);
					c.append("getNumberOfCompletedIterations()");
					c.append(axisDataLastUpdateEnd);
					if (xData.isFreezeXAxis() && xData instanceof DataSet)
					{
						c.append(axisDataFreezeStart);
						c.append("getNumberOfCompletedIterations()");
						c.append(axisDataFreezeEnd);
					}
					dug.insertCodePlace(xData, 2, true, false);
					c.append(axisDataUpdaterEnd);
					if (xData.getHorizontalAxisExpression() != null)
					{
						c.append(axisDataXValueCommentStart);
						c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
						c.append(axisDataXValueCommentEnd);
						c.append(axisDataXValueMethodIndent);
						c.append("@MireMexInternalCodegenAPI");
						c.append(axisDataXValueMethodStart);
						c.append(xData.getName());
						c.append(axisDataXValueMethodSignatureEnd);
						dug.beginPlace(xData, "Axis Data Horizontal X Axis Code");
						c.append(axisDataXValueCodeStart);
						c.append(xData.getHorizontalAxisExpression());
						c.append(" ");
						dug.endPlace();
						c.append(axisDataXValueMethodEnd);
					}
					if (xData.getVerticalAxisExpression() != null)
					{
						c.append(axisDataYValueCommentStart);
						c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
						c.append(axisDataYValueCommentEnd);
						c.append(axisDataYValueMethodIndent);
						c.append("@MireMexInternalCodegenAPI");
						c.append(axisDataYValueMethodStart);
						c.append(xData.getName());
						c.append(axisDataYValueMethodSignatureEnd);
						dug.beginPlace(xData, "Axis Data Vertical Y Axis Code");
						c.append(axisDataYValueCodeStart);
						c.append(xData.getVerticalAxisExpression());
						c.append(" ");
						dug.endPlace();
						c.append(axisDataYValueMethodEnd);
					}
				}
			}
			c.append(dataElementEnd);
		}
		//================================
		//Shapes
		//================================
		GISMap map = ModelUtilities.getGISMap(container);
		Collection<AbstractShape> shapes = (Collection<AbstractShape>) ModelCodegenUtils.filterIncludedElements((Collection) ModelCodegenUtils.getShapes(container));
		Collection<Control> controls = (Collection) ModelCodegenUtils.getControls(container);
		Collection<AbstractGraphicalElement> networkElements = (Collection) ModelCodegenUtils.getNetworkElements(container);
		Collection<MarkupCollection> gisLinkedShapes = (Collection) ModelCodegenUtils.getNetworkReferences(container);
		Collection<Level> levels = CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getItems().stream()), Level.class).collect(Collectors.toList());
		// The order of all (scale, controls, charts, shapes, dynamic variables) sets the order of
		// the font, color, property, destroy and icon code emitted from it.
		List<AbstractGraphicalElement> all = new ArrayList<>(1 + shapes.size() + controls.size() + alchs.size() + networkElements.size());
		if (ModelCodegenUtils.hasRuntimeScale(container))
		{
			all.add(((ActiveObjectClass)container).getScale());
		}
		all.addAll(controls);
		all.addAll((Collection) alchs);
		all.addAll(shapes);
		all.addAll(networkElements);
		// result counts every view area that is added. It is emitted as the count after the add
		// calls and must equal their number: non-excluded user areas, the origin area and each
		// Window3D area with positive size.
		int result = 0;
		List<String> viewAreaNames = new ArrayList<>();
		c.append(viewAreasComment);
		c.append(CodegenMessages.VIEW_AREAS_SECTION);
		for (ViewArea a: (List<ViewArea>) (List) container.getViewAreas())
		{
			if(a.isExcludeFromBuild())
				continue;
			result++;
			c.append(viewAreaFieldStart);
			c.append(a.getName());
			c.append(" = new ViewArea( this, ");
			if (a.getTitle() != null && a.getTitle().trim().length() != 0)
			{
				c.append("\"");
				c.append(ModelUtilities.prepareUserTextForCodegen(a.getTitle()));
				c.append("\"");
			}
			else
			{
				c.append("null");
			}
			c.append(", ");
			// Coordinates are rounded half up (12.5 becomes 13, -12.5 becomes -12).
			c.append(Math.round(a.getX()));
			c.append(", ");
			c.append(Math.round(a.getY()));
			c.append(", ");
			c.append(Math.round(a.getWidth()));
			c.append(", ");
			c.append(Math.round(a.getHeight()));
			c.append(" );");
		}
		if (container instanceof ActiveObjectClass)
		{
			if (ModelCodegenUtils.isDefaultViewAreaOwner(container))
			{
				result++;
				viewAreaNames.add("_origin_VA");
				c.append(originViewAreaStart);
				c.append(CodegenMessages.ORIGIN_VIEW_AREA_TITLE);
				c.append("]\", 0, 0, ");
				c.append(model.getFrame().getWidth());
				c.append(", ");
				c.append(model.getFrame().getHeight());
				c.append(" );");		
			}
			Rectangle2D.Double tempRect = null;
			for(Control c2: controls)
			{
				if (!(c2 instanceof Window3D))
					continue;
				final Window3D win = (Window3D)c2;
				if(!win.isMakeDefaultViewArea())
					continue;
				// tempRect is reused as a scratch rectangle across windows. Its contents are valid
				// only until the next call.
				tempRect = ModelCodegenUtils.getWindowBounds(win, tempRect);
				// A window whose area has zero or negative width or height gets no view area and
				// is not counted.
				if(tempRect.width > 0 && tempRect.height > 0){
					result++;
					viewAreaNames.add("_" + win.getName() + "_VA");
					c.append(window3DViewAreaIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(window3DViewAreaStart);
					c.append(win.getName());
					c.append("_VA = new ViewArea( this, \"[");
					c.append(win.getName());
					c.append("]\", ");
					c.append(tempRect.x);
					c.append(", ");
					c.append(tempRect.y);
					c.append(", ");
					c.append(tempRect.width);
					c.append(", ");
					c.append(tempRect.height);
					c.append(" );");
				}
			}
		}
		if (result > 0)
		{
			c.append(viewAreasMethodComment);
			c.append(viewAreasMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(viewAreasMethodStart);
			for (ViewArea va: (List<ViewArea>) (List) container.getViewAreas())
			{
				if(va.isExcludeFromBuild())
					continue;
				c.append(viewAreaAddStart);
				c.append(ModelUtilities.prepareUserTextForCodegen(va.getName()));
				c.append("\", this.");
				c.append(va.getName());
				c.append(" );");
			}
			for (String vaName: viewAreaNames)
			{
				c.append(generatedViewAreaAddStart);
				c.append(ModelUtilities.prepareUserTextForCodegen(vaName));
				c.append("\", this.");
				c.append(vaName);
				c.append(" );");
			}
			c.append(viewAreasMethodEndCount);
			c.append(result);
			c.append(viewAreasMethodEnd);
		}
		Map<Font, String> fonts = new HashMap<>();
		for (AbstractGraphicalElement e: all)
		{
			if (e instanceof IFontCode)
			{
				IFontCode f_ = (IFontCode)e;
				if (f_.getFont() != null)
				{
					final Font f = f_.getFont();
					// Elements with an equal Font share one field. The second and later elements
					// refer to the first element's _<name>_Font. This relies on Font equality and
					// is reset after the loop.
					final String vNameTmp = fonts.get(f);
					c.append(fontFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(fontFieldStart);
					c.append(e.getName());
					c.append("_Font = ");
					if (vNameTmp != null)
						c.append(vNameTmp);
					else
					{
						c.append("new Font(\"");
						c.append(f.getName());
						c.append("\", ");
						c.append(f.getStyle());
						c.append(", ");
						c.append(f.getSize());
						c.append(" )");
						fonts.put(f, "_" + e.getName() + "_Font");
					}
					c.append(";");
				}
			}
		}
		fonts.clear();
		RoadNetwork roadNetworkFirst = null;
		for(RoadNetwork rn : (List<RoadNetwork>) (List) ModelCodegenUtils.getRoadNetworks(container))
		{
			if(rn.isExcludeFromBuild())
				continue;
			jumpman.appendColorConstant(rn, "Road Background Color", rn.getRoadBackgroundColor(), "RoadBackgroundColor");
			jumpman.appendColorConstant(rn, "Lanes Delimiting Line Color", rn.getLanesDelimitingLineColor(), "LanesDelimitingLineColor");
			jumpman.appendColorConstant(rn, "Directions Delimiting Line Style", rn.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor");
		}
		for (AbstractGraphicalElement e: all)
		{ 
			if (e instanceof IColorable)
			{
				final IColorable c_ = (IColorable)e;
				final String vNameTmp = ModelCodegenUtils.getUnnamedColorCode(c_);
				if (vNameTmp != null)
				{
					c.append(colorFieldIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(colorFieldStart);
					c.append(ModelCodegenUtils.getColorCode(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof IFillableStatic)
			{
				final IFillableStatic c_ = (IFillableStatic)e;
				final String vNameTmp = ModelCodegenUtils.getUnnamedFillColorCode(c_);
				if (vNameTmp != null)
				{
					c.append(fillColorFieldStart);
					c.append(ModelCodegenUtils.getFillColorCode(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof ILineColorable)
			{
				final ILineColorable c_ = (ILineColorable)e;
				final String vNameTmp = ModelCodegenUtils.getUnnamedLineColorCode(c_);
				if (vNameTmp != null)
				{
					c.append(lineColorFieldStart);
					c.append(ModelCodegenUtils.getLineColorCode(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof ITextColorable)
			{
				final ITextColorable c_ = (ITextColorable)e;
				final String vNameTmp = ModelCodegenUtils.getUnnamedTextColorCode(c_);
				if (vNameTmp != null)
				{
					c.append(textColorFieldStart);
					c.append(ModelCodegenUtils.getTextColorCode(c_));
					c.append(" = ");
					c.append(vNameTmp);
					c.append(";");
				}
			}
			if (e instanceof Light3D)
			{
				final Light3D l = (Light3D)e;
				jumpman.appendColorConstant(l, "Diffuse Color", l.getDiffuseColor(), "DiffuseColor");
				jumpman.appendColorConstant(l, "Ambient Color", l.getAmbientColor(), "AmbientColor");
				jumpman.appendColorConstant(l, "Specular Color", l.getSpecularColor(), "SpecularColor");
			}
			else if (e instanceof AbstractChart)
			{
				final AbstractChart chart = (AbstractChart)e;
				jumpman.appendColorConstant(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
				jumpman.appendColorConstant(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
			}
			else if (e instanceof Services)
			{
				final Services service = (Services)e;
				jumpman.appendColorField(service, "Service color", service.getServiceColor());
				if(e instanceof ServiceWithLine)
				{
					final ServiceWithLine sneaky = (ServiceWithLine)service;
					jumpman.appendColorField(sneaky, "Queue Color", sneaky.getQueueColor());
					jumpman.appendColorField(sneaky, "Reverse Queue Color", sneaky.getReverseQueueColor());
				}
			}
			else if (e instanceof OverheadCrane)
			{
				final OverheadCrane crane = (OverheadCrane)e;
				jumpman.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
				jumpman.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof OverheadCraneBridge)
			{
				final OverheadCraneBridge crane = (OverheadCraneBridge)e;
				jumpman.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof Crane)
			{
				final Crane crane = (Crane)e;
				jumpman.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
				jumpman.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
			}
			else if (e instanceof Road)
			{
				final Road network = (Road)e;
				jumpman.appendColorConstant(network, "Road Delimiter Color", network.getRoadDelimiterColor(), "MedianStripColor");
			}
			else if (e instanceof QueueSerpentine)
			{
				final QueueSerpentine qs = (QueueSerpentine)e;
				jumpman.appendColorField(qs, "Belt Barrier Color", qs.getBeltBarrierColor());
			}
			else if (e instanceof EscalatorGroup){
				final EscalatorGroup eg = (EscalatorGroup)e;
				jumpman.appendColorField(eg, "Escalator Balustrade Color", eg.getBalustradeColor());
			}
			else if (e instanceof Object3D)
			{
				final Object3D c_ = (Object3D)e;
				//Color Table
				final List<Object3DColorMapping> colorTable = c_.getColorTable();
				if (!colorTable.isEmpty())
				{
					c.append(customColorsFieldStart);
					c.append(e.getName());
					c.append("_customColors_xjal = new Pair[] {");
					for (Object3DColorMapping m: colorTable)
					{
						c.append(customColorPairStart);
						c.append(ModelUtilities.prepareUserTextForCodegen(m.getName()));
						c.append("\", ");
						c.append(ModelCodegenUtils.getColorCode(Object3D.class, "3D Object Color Table", m.getColor()));
						c.append(" ),");
					}
					c.append(customColorsEnd);
				}
			}
		}
		// The shape generator records markers relative to its own output. The marker count and the
		// buffer length are captured first, so shiftMarkers can move exactly the newly added
		// markers by the offset where that output starts.
		final int markersSize = markers.size();
		final int shapesStart = c.length();
		c.append(ShapeCodeGenerator.create(lineSeparator).generateShapesCode(container, superClass,
				(Collection) shapes, (Collection) controls, (Collection) alchs, (Collection) networkElements, (Collection) all, (Collection) gisLinkedShapes, (Collection) topLevelAgentReplications, (List) markers, null));
		ModelCodegenUtils.shiftMarkerPositions(markers, markersSize, shapesStart);

		//Counters of generated methods for every placeholder
		final EnumMap<CodePlacement, Counter> methodParamInitializedCounts = new EnumMap<>(CodePlacement.class);
		// Every placeholder gets a counter before any method is generated. If the shape section
		// below is skipped entirely (no elements and no levels), every count stays 0 and no
		// placeholder calls are emitted.
		for (CodePlacement p: CodePlacement.values())
		{
			methodParamInitializedCounts.put(p, new Counter());
		}
		//Elements having dynamic properties
		final Set<AbstractGraphicalElement> dynamicElements = new HashSet<>();

		if (!all.isEmpty() || !levels.isEmpty())
		{
			int camerasCount = 0;
			//Shape properties
			for (AbstractGraphicalElement e: all)
			{
				if (e instanceof Camera3D)
				{
					camerasCount++;
				}
				String engineShapeName = ModelCodegenUtils.getShapeClassNameWithHolder(e, genericHolder);
				final boolean replicated = e instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable)e);
				dug.startBlock();
				c.append(dynamicParamsCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(dynamicParamsCommentEnd);
				c.append(dynamicParamsMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(dynamicParamsMethodStart);
				c.append(e.getName());
				c.append("_SetDynamicParams_xjal( ");
				c.append(engineShapeName);
				c.append(" shape");
				if (replicated)
				{
					c.append(", int index");
				}
				c.append(" ) {");
				jumpman.appendShapeCode(e, true);
				c.append(dynamicParamsMethodEnd);
				// endBlock() reports whether anything in the block was marked non-empty. Only
				// those elements join dynamicElements, which later decides whether a replicated
				// shape overrides setDynamicParams and whether static property writing is told the
				// element has dynamic parameters. This loop must therefore finish before the
				// placeholder loop reads the set.
				if (dug.endBlock())
				{
					dynamicElements.add(e);
				}
				if (e instanceof TimeColorChart)
				{
					c.append(colorRightHandSideMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(colorRightHandSideMethodStart);
					c.append(e.getName());
					c.append("_ColorRightHandSide( int _index");
					c.append(replicated ? ", int index" : "");
					c.append(colorRightHandSideSwitchStart);
					int i2 = 0;
					for (ColorMapping expr: ((TimeColorChart)e).getColorConditionExpressions())
					{
						c.append(colorRightHandSideCaseStart);
						c.append(i2++);
						c.append(colorRightHandSideCaseReturn);
						dug.beginPlace(expr, "Item Expression");
						c.append(colorRightHandSideCodeStart);
						c.append(expr.getExpression().getCode());
						c.append(" ");
						dug.endPlace();
						c.append(colorRightHandSideCaseEnd);
					}
					c.append(colorRightHandSideDefaultStart);
					c.append(i2);
					c.append(colorRightHandSideMethodEnd);
				}
				// Non-replicated shapes only need a plain field. The continue skips every method
				// that only replicated shapes use.
				if (!replicated)
				{
					c.append(shapeFieldStart);
					c.append(engineShapeName);
					c.append(" ");
					c.append(ModelCodegenUtils.getShapeName(e));
					c.append(";");
					continue;
				}
				// Embedded-object presentations become ShapeAgentPopulationGroup fields, and their
				// factory methods take the agent as an extra first argument. All other replicated
				// shapes become ReplicatedShape<T>.
				final boolean embedded = e instanceof EmbeddedObjectPresentation;
				c.append(replicatedShapeMethodsStart);
				if (e instanceof EmbeddedObjectPresentation && ((EmbeddedObjectPresentation)e).getVisibleCode() != null)
				{
					c.append(visibleCodeCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(visibleCodeCommentEnd);
					c.append(visibleCodeMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(visibleCodeMethodStart);
					c.append(e.getName());
					c.append(visibleCodeMethodSignatureEnd);
					dug.beginPlace(e, "Visible Code");
					c.append(visibleCodeStart);
					c.append(((IVisibleCode)e).getVisibleCode());
					c.append(" ");
					dug.endPlace();
					c.append(visibleCodeMethodEnd);
				}
				c.append(createShapeCommentStart);
				c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
				c.append(createShapeCommentEnd);
				c.append(createShapeMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(createShapeMethodStart);
				c.append(engineShapeName);
				c.append(" _");
				c.append(e.getName());
				c.append("_createShapeWithStaticProperties_xjal( ");
				// The signature here must match the call emitted in the
				// createShapeWithStaticProperties_xjal override, which passes _a only for embedded
				// presentations.
				if(embedded)
					c.append("final Agent _a, ");
				c.append("final int _index ) {");
				jumpman.appendEmbeddedObject(container, genericHolder, e, "shape", true, false, "_index");
				if (e instanceof Control)
				{
					dug.startBlock();
					Control ctrl = (Control)e;
					final String objName = "shape";
					if (		(    ctrl instanceof IDefaultValueCode 
							&& ((IDefaultValueCode) ctrl).getDefaultValueCode() != null && (((IDefaultValueCode) ctrl).getDefaultValueCode().trim().length() > 0)
							) || CodegenUtil.hasDefaultValue(ctrl) )
					{
						dug.markBlockUsed();
						c.append(setValueToDefaultStart);
						c.append(objName);
						c.append(".setValueToDefault();");
					}
					dug.endBlock();
				}
				c.append(createShapeMethodEnd);
				// Only non-embedded replicated shapes have a replication-count method. For
				// embedded ones the population group takes the place of that method.
				if(!embedded)
				{
					c.append(replicationCodeCommentStart);
					c.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
					c.append(replicationCodeCommentEnd);
					c.append(replicationCodeMethodIndent);
					c.append("@MireMexInternalCodegenAPI");
					c.append(replicationCodeMethodStart);
					c.append(e.getName());
					c.append(replicationCodeMethodSignatureEnd);
					dug.beginPlace(e, "ReplicationCode");
					c.append(replicationCodeStart);
					c.append(((IReplicatable)e).getReplicationCode().getCode());
					c.append(" ");
					dug.endPlace();
					c.append(replicationCodeMethodEnd);
				}
				c.append(replicatedShapeFieldStart);
				if (embedded)
				{
					c.append(ShapeAgentPopulationGroup.class.getSimpleName());
				}
				else
				{
					c.append("ReplicatedShape<");
					c.append(engineShapeName);
					c.append(">");
				}
				c.append(" ");
				c.append(ModelCodegenUtils.getShapeName(e));
				c.append(";");
			}
			for (MarkupCollection g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement p2: (Collection<AbstractAnimationLayerElement>) g.getItems())
				{
					hasShapes = true;
					c.append(layerElementFieldStart);
					c.append(p2.getEngineShapeClassName());
					c.append(" ");
					c.append(p2.getName());
					c.append(";");
				}
				if(hasShapes)
				{
					c.append(layerArrayFieldStart);
					c.append(g.getCloseMarker());
					c.append("[] _");
					c.append(g.getOpenMarker());
					c.append(layerArrayGetterStart);
					c.append(g.getCloseMarker());
					c.append("[] ");
					c.append(g.getOpenMarker());
					c.append(layerArrayGetterBody);
					c.append(g.getOpenMarker());
					c.append(layerArrayGetterEnd);
				}
			}
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					if(g.isExcludeFromBuild())
						continue;
					c.append(multiRegionFieldStart);
					c.append(g.getName());
					c.append(multiRegionMethodStart);
					c.append(g.getName());
					c.append(multiRegionConstructorStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(g.getTitle()));
					c.append("\"");
					jumpman.appendElementNames(g.getRegions(), true, false);
					c.append(multiRegionMethodEnd);	
				}
			}

			// Each placeholder opens at least method number 0, even if no element qualifies for
			// it.
			for (CodePlacement p: CodePlacement.values())
			{
				int currentMethodCount = 0;	
				c.append(placeholderMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(placeholderMethodStart);
				c.append(p.getEngineConstant());
				// The suffix comes from this placeholder's Counter, and every split bumps it
				// again. The call loops that later emit <name>0_xjal() up to
				// <name>(count-1)_xjal() rely on that final count. Every opened method must
				// therefore take its number from here.
				c.append(methodParamInitializedCounts.get(p).count++);
				c.append("_xjal() {");
				// Cameras are written first in the constructor placeholder and count toward the
				// 100-element split. The loop below skips them so they are not written twice.
				if (p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
				{
					for (AbstractGraphicalElement g: all)
					{
						if (!(g instanceof Camera3D))
							continue;
						currentMethodCount++;
						jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
					}
				}
				if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{
					all.stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(e -> {
						if (e.isSpeedLimit())
						{
							c.append(speedLimitStart);
							dug.beginPlace(e, "SPEED_LIMIT_VALUE");
							c.append(speedLimitCodeStart);
							c.append(e.getSpeedLimitValue().getCode());
							dug.endPlace();	
							c.append(speedLimitTargetStart);
							c.append(e.getName());
							c.append(speedLimitEnd);
						}
						if (e.isLimitNumberOfTransporters() && e.getLimitNumberOfTransportersCodeValue() != "")
						{
							c.append(transportersLimitStart);
							dug.beginPlace(e, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
							c.append(transportersLimitCodeStart);
							c.append(e.getLimitNumberOfTransportersCodeValue());
							c.append(" ");
							dug.endPlace();
							c.append(transportersLimitTargetStart);
							c.append(e.getName());
							c.append(transportersLimitEnd);
						}
						if(e.getBidirectionalCodeValue() != null && e.getBidirectionalCodeValue() != "")
						{
							c.append(bidirectionalStart);
							dug.beginPlace(e, "Path bidirectional code value");
							c.append(bidirectionalCodeStart);
							c.append(e.getBidirectionalCodeValue());
							c.append(" ");
							dug.endPlace();
							c.append(bidirectionalTargetStart);
							c.append(e.getName());
							c.append(bidirectionalEnd);
						}
					});
				}
				//First pass handles non-node elements, second pass handles nodes
				boolean firstPass = false;
				for (int i2 = 0; i2 < 2; i2++)
				{
					// firstPass is true on the first iteration and false on the second. All
					// non-node code of a placeholder is therefore emitted before any node code.
					firstPass = !firstPass;
					for (AbstractGraphicalElement g: all)
					{
						// Cameras were handled above. GIS maps are written separately, together
						// with their search bounds, in the constructor section.
						if ((g instanceof Camera3D) || ((Object) g instanceof GISMap))
							continue;
						switch (insertionPointSwitchTable()[p.ordinal()])
						{
							case 1:
							case 2:
							{
								// For the two placeholders routed to this case, the listed element
								// types are written only in the placeholder other than
								// BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR, and every other type
								// only in BEFORE. The second half of the test gives non-node types
								// to the first pass and node types (connectable nodes, services,
								// switches, GIS routes, junctions, conveyor nodes) to the second.
								// An element is skipped if either test says it belongs elsewhere.
								if ((p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) == (g instanceof AbstractChart || (Object) g instanceof Group
										|| g instanceof IMaterialElement
										|| g instanceof Crane
										|| g instanceof Lift
										|| g instanceof EmbeddedObjectPresentation
										|| g instanceof EscalatorGroup
										|| g instanceof Escalator
										|| g instanceof RoadStopline
										|| g instanceof RailStopline
										|| g instanceof OverheadCrane
										|| g instanceof OverheadCraneBridge) || firstPass == (g instanceof IConnectableNode
												|| g instanceof Services
												|| g instanceof RailroadSwitch
												|| g instanceof GISRoute
												|| g instanceof RoadJunction 
												|| g instanceof AbstractConveyorNode))
									continue;
								// Placeholder methods are split so no single generated method
								// grows without bound. The counter is pre-incremented and reset to
								// 0 on a split. With 250 qualifying elements the methods get 99,
								// 100 and 51 of them. Cameras counted earlier in the same
								// placeholder add to the first method's share.
								if (++currentMethodCount >= 100)
								{
									currentMethodCount = 0;
									c.append(placeholderMethodSplitEnd);
									c.append(placeholderMethodSplitIndent);
									c.append("@MireMexInternalCodegenAPI");
									c.append(placeholderMethodSplitStart);
									c.append(p.getEngineConstant());
									c.append(methodParamInitializedCounts.get(p).count++);
									c.append("_xjal() {");
								}	

								String engineShapeName = ModelCodegenUtils.getShapeClassName(g);
								final boolean replicated = g instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable)g);
								// In the constructor placeholder, non-replicated shapes are
								// written without the shapeCreation wrapper. The other
								// placeholders wrap the property code in it.
								if (!replicated)
								{
									if (p != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
									{
										c.append(shapeCreationStart);
									}
									jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
									if (p != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
									{
										c.append(shapeCreationEnd);
									}
									if (ModelCodegenUtils.isHiddenAtRuntime(g))
									{
										c.append(hideShapeStart);
										c.append(g.getName());
										c.append(".setVisible( false );");
									}
								}
								else if (g instanceof EmbeddedObjectPresentation)
								{
									final EmbeddedObjectPresentation eop = (EmbeddedObjectPresentation)g;
									c.append(populationGroupStart);
									c.append(g.getName());
									c.append(" = new ");
									c.append(ShapeAgentPopulationGroup.class.getSimpleName());
									c.append("(this, ");
									c.append(ModelCodegenUtils.getDrawModeCode((AbstractAnimationLayerElement) (Object) eop));
									c.append(", ");
									c.append(eop.isPublicFlag());
									c.append(", ");
									c.append(eop.getOwner().getName());
									c.append(") {");
									if(eop.getVisibleCode() != null){
										c.append(populationGroupVisibleStart);
										c.append(g.getName());
										c.append(populationGroupVisibleEnd);
									}
								}
								else
								{
									c.append(replicatedShapeStart);
									c.append(g.getName());
									c.append(" = new ReplicatedShape<");
									c.append(engineShapeName);
									c.append(replicatedShapeTypeEnd);
									c.append(engineShapeName);
									c.append(replicatedShapeCreateStart);
									c.append(engineShapeName);
									c.append(replicatedShapeCreateEnd);
									c.append(g.getName());
									c.append(replicatedShapeCountEnd);
								}
								// Replicated shapes (including population groups) open an
								// anonymous class here. It overrides
								// createShapeWithStaticProperties_xjal so that it delegates to the
								// per-element _<name>_createShapeWithStaticProperties_xjal
								// generated earlier.
								if (replicated)
								{
									final boolean embedded = g instanceof EmbeddedObjectPresentation;
									c.append(createShapeOverrideStart);
									c.append(engineShapeName);
									c.append(" createShapeWithStaticProperties_xjal( ");
									if(embedded)
									{
										c.append("final Agent _a, ");
									}
									c.append("int index ) {");
									c.append(createShapeCallStart);
									c.append(engineShapeName);
									c.append(" _e = _");
									c.append(g.getName());
									c.append("_createShapeWithStaticProperties_xjal( ");
									if(embedded)
									{
										c.append("_a, ");
									}
									c.append("index );");
									if(ModelCodegenUtils.isHiddenAtRuntime(g))
									{
										c.append(showReplicatedShape);
									}
									c.append(createShapeReturn);
									// The setDynamicParams override is added only for elements
									// whose _SetDynamicParams_xjal method was found non-empty
									// above.
									if (dynamicElements.contains(g))
									{
										c.append(setDynamicParamsOverrideStart);
										c.append(engineShapeName);
										c.append(setDynamicParamsCallStart);
										c.append(g.getName());
										c.append(setDynamicParamsCallEnd);
									}
									dug.insertCodePlace(g, 3, true, false);
									c.append(createShapeOverrideEnd);
								}
								continue;
							}
							// Only presentations whose owning embedded object is not replicated
							// get a direct setEmbeddedObject_xjal call. Replicated owners get
							// nothing here.
							case 3:
								if(g instanceof EmbeddedObjectPresentation)
								{
									EmbeddedObject eO = ((EmbeddedObjectPresentation)g).getOwner();
									if(!ModelUtilities.isReplicated(eO))
									{
										c.append(setEmbeddedObjectStart);
										c.append(g.getName());
										c.append(".setEmbeddedObject_xjal( ");
										c.append(eO.getName());
										c.append(" );");
									}
								}
								continue;
							default:
								// Any placeholder not mapped to a case aborts generation rather
								// than leaving its methods half-written.
								throw new RuntimeException("Unsupported placeholder: " + p);
						}
					}
				}
				c.append(placeholderMethodEnd);
			}
			c.append(placeholderMethodsEnd);
			if (container instanceof ActiveObjectClass)
			{
				CodePlacement p = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
				c.append(agentConstructorCommentStart);
				c.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
				c.append(agentConstructorCommentEnd);
				final String paramMethodNameEnding = p.getEngineConstant();
				if (p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
				{
					for (AbstractShape g: shapes)
					{
						if (!((Object) g instanceof GISMap))
							continue;
						final SearchParameters obj = ((GISMap) (Object) g).getSearchParameters();
						jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
						if (obj.isLockSearchBounds())
						{
							c.append(searchBoundsStart);
							c.append(g.getName());
							c.append(".setSearchBounds( ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
							c.append(" );");
						}
					}
					for (MarkupCollection g: gisLinkedShapes)
					{
						boolean hasShapes = false;
						for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
							hasShapes = true;
							if(obj2 instanceof GISNetwork)
							{
								c.append(gisNetworkStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(");
								c.append(obj2.getParent().getName());
								c.append(", \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(obj2.isShowAtRuntime());
								c.append(");");
							}
							else if (obj2 instanceof RoadNetwork)
							{
								final RoadNetwork roadNetwork = (RoadNetwork)obj2;
								c.append(roadNetworkStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(this, \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(ModelCodegenUtils.getDrawModeCode(obj2));
								c.append(", ");
								c.append(obj2.isPublicFlag());
								c.append(", ");
								c.append(obj2.isShowAtRuntime());
								c.append(", ");
								c.append(roadNetwork.getDrivingDirection().getEngineConstant());
								c.append(", ");
								c.append(ModelCodegenUtils.doubleLiteral(roadNetwork.getLaneWidth()));
								c.append(", ");
								c.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
								c.append(", ");
								c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
								c.append(", ");
								c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
								c.append(", ");
								c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
								c.append(", ");
								c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
								c.append(", ");
								c.append(roadNetwork.isSignalStateAnimationVisible());
								c.append(");");
							}
							else
							{
								double z = 0.0;
								if((Object) obj2 instanceof Level)
								{
									z = ((Level) (Object) obj2).getZ();
								}
								else if(obj2 instanceof Network)
								{
									z = ((Network)obj2).getZ();
								}
								else if(obj2 instanceof ConveyorNetwork)
								{
									z = ((ConveyorNetwork)obj2).getZ();
								}
								c.append(layerElementStart);
								c.append(obj2.getName());
								c.append(" = new ");
								c.append(obj2.getEngineShapeClassName());
								c.append("(this, \"");
								c.append(obj2.getName());
								c.append("\", ");
								c.append(ModelCodegenUtils.getDrawModeCode(obj2));
								c.append(", ");
								c.append(z);
								c.append(", ");
								c.append(obj2.isPublicFlag());
								c.append(", ");
								c.append(obj2.isShowAtRuntime());
								c.append(");  \t\t\t");
							}
						}
						if(hasShapes)
						{
							c.append(layerArrayStart);
							c.append(g.getOpenMarker());
							c.append("_xjal = ");
							ModelCodegenUtils.appendArrayInitializer(c, g.getCloseMarker(), g.getOpenMarker(), superClass != null, g.getItems());
							c.append(";");
						}
					}
				}
				// Calls the constructor placeholder methods 0 to count-1 in the order they were
				// generated.
				final int cnt = methodParamInitializedCounts.get(p).count;
				for (int i2 = 0; i2 < cnt; i2++)
				{
					c.append(placeholderCallStart);
					c.append(paramMethodNameEnding);				
					c.append(i2);
					c.append("_xjal();");
				}
				if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{	
					for (MarkupCollection g: gisLinkedShapes){
						for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
							c.append(layerInitCallStart);
							c.append(obj2.getName());
							c.append("_xjal();");
						}
					}
					for (Level obj: levels)
					{
						c.append(levelInitializeStart);
						c.append(obj.getName());
						c.append(".initialize();");
					}
					CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
					.forEach(obj -> {
						c.append(gisNetworkInitializeStart);
						c.append(obj.getName());
						c.append(".initialize();");
					});
					if(map != null)
					{
						for (GISMultiRegion g: map.getGISMultiRegions()) {
							c.append(multiRegionInitStart);
							c.append(g.getName());
							c.append(" = _");
							c.append(g.getName());
							c.append("_xjal();");	
						}
					}
				}
				
				if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
				{
					// hasArg is always true after this if/else, so every top-level shape and the
					// daylight shape are preceded by ", ".
					boolean hasArg = false;
					if (superClass == null)
					{
						c.append(presentationConstructorStart);
						c.append(container.getName());
						c.append(".this, true, 0, 0, 0, 0 ");
						hasArg = true;
					}
					else
					{
						c.append(presentationSuperStart);
						hasArg = true;
					}
					for (AbstractGraphicalElement obj : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container))
					{
						if (hasArg)
						{
							c.append(", ");
						}
						c.append(ModelCodegenUtils.getShapeName(obj));
						hasArg = true;
					}
					if (ModelCodegenUtils.isWindow3DCompatible(container, all))
					{
						if (hasArg)
						{
							c.append(", ");
						}
						c.append(daylightStart);
						c.append(daylightFactoryStart);
						c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
						c.append("( null, false, true )");
					}
					c.append(" );");
					
					if (container instanceof ActiveObjectClass)
					{
						final ActiveObjectClass agentClass = (ActiveObjectClass)container;
						if (agentClass.getSceneBackgroundColor() != null)
						{
							c.append(sceneBackgroundStart);
							c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
							c.append(" );");
						}
						if (agentClass.getSceneGridColor() != null)
						{
							c.append(sceneGridStart);
							c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
							c.append(" );");
						}
						
						//Set up 3D cameras for 3D windows
						Point origin = null;
						for (Control obj: controls)
						{
							if (!(obj instanceof Window3D))
								continue;
							Window3D window = (Window3D)obj;
							c.append(window3DCameraStart);
							c.append(window.getName());
							c.append(".setCamera( ");
							if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
							{
								c.append(window.getCamera().getName());
								c.append(", ");
								c.append(window.isFollowCamera());
							}
							else
							{
								//Set up default camera
								if (origin == null)
								{
									// The origin is computed at most once and shared by every
									// Window3D that lacks a usable camera. The default camera sits
									// 300 units past the origin's y and 300 units high.
									origin = ModelCodegenUtils.getCenterOfAnimation(agentClass);
								}
								c.append("new Camera3D( ");
								c.append(origin.x);
								c.append(", ");
								c.append((origin.y + 300));
								c.append(", 300, ");
								c.append(Math.PI/4); //45 degrees
								c.append(", ");
								c.append(-Math.PI/2); //-90 degrees
								c.append(" ), false");
							}
							c.append(" );");
						}
					}
				}
				c.append(agentConstructorEnd);
			}
			//Add cameras to agent
			if (camerasCount > 0)
			{
				// The emitted count must equal the number of add calls. Both come from the
				// Camera3D elements in all.
				c.append(camerasMethodComment);
				c.append(camerasMethodIndent);
				c.append("@MireMexInternalCodegenAPI");
				c.append(camerasMethodStart);
				for (final AbstractGraphicalElement e: all)
				{
					if (!(e instanceof Camera3D))
						continue;
					c.append(cameraAddStart);
					c.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getShapeName(e)));
					c.append("\", this.");
					c.append(ModelCodegenUtils.getShapeName(e));
					c.append(" );");
				}
				c.append(camerasMethodEndCount);
				c.append(camerasCount);
				c.append(camerasMethodEnd);
			}
		}
		
		// Only a class without a superclass declares the root presentation itself.
		if (superClass == null)
		{
			c.append(rootPresentationDeclaration);
		}
		
		c.append(presentationEnd);
		c.append(firstWrapperMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(firstWrapperMethod);
		c.append(loadFromDatabaseMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(loadFromDatabaseMethodStart);
		dug.startBlock();
		c.append(loadFromDatabaseBodyStart);
		// Each loader only runs when the field is still unset, so later calls to the load method
		// leave already-loaded elements alone.
		for (TableFunction f: tableFunctions)
		{
			if (!f.isLoadFromDatabase())
				continue;
			dug.markBlockUsed();
			c.append(tableFunctionLoadIndent);
			c.append(f.getName());
			c.append(tableFunctionLoadCheck);
			c.append(f.getName());
			c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
			c.append(CodegenSqlGenerator.generateInternalQuery(f.getValuesQuery()));
			c.append(tableFunctionLoadInterpolationStart);
			c.append(f.getInterpolationMethod().getEngineConstant());
			c.append(", ");
			c.append(f.getApproximationOrder());
			c.append(", ");
			c.append(f.getOutOfRangeBehaviour().getEngineConstant());
			c.append(tableFunctionLoadCustomValueStart);
			c.append(CommonCodegenUtils.prepareDoubleForCodegen(f.getOutOfRangeCustomValue()));
			c.append(tableFunctionLoadEnd);
		}
		for (Schedule p: ModelUtilities.filterIgnored(container.getSchedules()))
		{			
			if (!p.isLoadFromDatabase())
				continue;
			dug.markBlockUsed();
			c.append(scheduleLoadStart);
			c.append(p.getName());
			c.append(scheduleLoadQueryStart);
			c.append(CodegenSqlGenerator.generateInternalQuery(p.getIntervalsQuery()));
			c.append(scheduleLoadQueryEnd);
			c.append(p.getName());
			c.append(scheduleLoadValueTypeStart);
			c.append(p.getValueType().getEngineConstant());			
			c.append(scheduleLoadFirstDayStart);
			c.append(p.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
			c.append(scheduleLoadRepeatDaysStart);
			c.append(p.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
			c.append(scheduleLoadRepeatTimeStart);
			c.append(p.getRepeatTime());
			c.append(scheduleLoadIntervalsStart);
			c.append(p.getRepresentationMode() != RepresentationModeEnum.exactTimes);
			c.append(scheduleLoadTimeUnitsStart);
			c.append(p.getRepresentationType() == RepresentationTypeEnum.timeUnits);
			c.append(scheduleLoadIntervalStart);
			c.append(p.getTimeUnitsInterval().getMilliseconds());
			c.append(scheduleLoadEnd);
		}
		for (CustomDistribution sdax : customDistributions)
		{
			if (!sdax.isLoadFromDatabase())
				continue;
			dug.markBlockUsed();
			c.append(distributionLoadCheckStart);
			c.append(sdax.getName());
			c.append(" == null) {");
			// Static distributions are loaded without setOwner(this).
			final String ownerParam = sdax.isStaticModificator() ? "" : ".setOwner(this)";
			if (sdax.getType() == CustomDistributionTypeEnum.OPTIONS)
			{
				c.append(optionsDistributionLoadStart);
				c.append(sdax.getName());
				c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
				c.append(CodegenSqlGenerator.generateInternalQuery(sdax));
				c.append(")");
				c.append(ownerParam);
				c.append(".buildCustomDistributionOfOptions(");
				c.append(sdax.getOptionsList() != null ? sdax.getOptionsList().getName() : "OPTION_LIST_NOT_DEFINED");
				c.append(".class);");
			}
			else
			{
				c.append(distributionLoadStart);
				c.append(sdax.getName());
				c.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
				c.append(CodegenSqlGenerator.generateInternalQuery(sdax));
				c.append(")");
				c.append(ownerParam);
				c.append(distributionLoadTypeStart);
				c.append(sdax.getDefinitionType().name());
				c.append("\", ");
				c.append(sdax.getInterpolationMethod().getEngineConstant());
				c.append(distributionLoadEnd);
			}
			c.append(distributionLoadCheckEnd);
		}
		c.append(loadFromDatabaseEnd);
		dug.endBlock();

		c.append(frameWidthStart);
		c.append(Math.round(model.getFrame().getWidth()));
		c.append(frameHeightStart);
		c.append(Math.round(model.getFrame().getHeight()));
		c.append(frameSizeEnd);
		c.append(destroyMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(destroyMethodStart);
		dug.startBlock();
		c.append(destroyComment);
		c.append(CodegenMessages.DESTROY_SECTION);
		for (Database d: experiment.getDatabases())
		{
			if(d.isExcludeFromBuild())
				continue;
			dug.markBlockUsed();
			c.append(databaseDestroyStart);
			c.append(d.getName());
			c.append(".destroy();");
		}
		for (TextFile tf: experiment.getTextFiles())
		{
			if(tf.isExcludeFromBuild())
				continue;
			dug.markBlockUsed();
			c.append(textFileCloseStart);
			c.append(tf.getName());
			c.append(".close();");
		}
		for (ExcelFile f: experiment.getExcelFiles())
		{
			// An Excel file is written on destroy only when it is not excluded and save-on-dispose
			// is set.
			if(f.isExcludeFromBuild() || !f.isSaveOnDispose())
				continue;
			dug.markBlockUsed();
			c.append(excelWriteStart);
			c.append(f.getName());
			c.append(".writeFile();");	
		}
		for (AbstractGraphicalElement e: all)
		{
			if (e instanceof IEngineDestroyableClass)
			{
				dug.markBlockUsed();
				c.append(elementDestroyStart);
				c.append(e.getName());
				c.append(".");
				c.append(((IEngineDestroyableClass)e).getEngineDestroyMethodName());
				c.append("();");
			}
		}
		dug.endBlock();
		if(!analysisDataElements.isEmpty())
		{
			c.append(destroyDataElementsComment);
			c.append(CodegenMessages.DATA_ELEMENTS_SECTION);
		}
		if (container instanceof ActiveObjectClass && ((ActiveObjectClass)container).isAutocreate())
		{
			for (DynamicVariable v: ((ActiveObjectClass)container).getDynamicVariables())
			{
				if(v.isExcludeFromBuild())
					continue;
				if (v.isArray())
				{
					ModelCodegenUtils.getFlattenedSize(v);
					c.append(arrayDatasetDestroyStart);
					c.append(v.getName());
					c.append(arrayDatasetDestroyEnd);	
					continue;
				}
				c.append(datasetDestroyStart);
				c.append(v.getName());
				c.append(".destroyUpdater_xjal();");
			}
		}
		Iterator<IDatasetExpressions> destroyIterator = new TypeFilterIterator<>(alchs, IDatasetExpressions.class);
		while (destroyIterator.hasNext())
		{
			for (ColoredExpression ce: destroyIterator.next().getDatasetExpressions()){
				if(!ce.isExpression2())
					continue;
				c.append(expressionDatasetDestroyStart);
				c.append(ModelCodegenUtils.getDatasetVariableName(ce));
				c.append(".destroyUpdater_xjal();");
			}
		}
		for (AbstractDataElement d: analysisDataElements)
		{
			c.append(dataElementDestroyStart);
			c.append(d.getName());
			c.append(".destroyUpdater_xjal();");
		}
		// Both lists are read as IDataUpdatingElement. Only elements with logging enabled produce
		// log calls.
		for (Iterator<?> logIterator = new JointCollection(new Collection[]{analysisDataElements, alchs}).iterator(); logIterator.hasNext();)
		{
			IDataUpdatingElement iDue = (IDataUpdatingElement) logIterator.next();
			if(!iDue.isLogging())
				continue;
			if (iDue instanceof Statistics || iDue instanceof HistogramData || iDue instanceof DataSet)
			{
				c.append(dataElementLogStart);
				c.append(iDue.getName());
				c.append(", \"");
				c.append(iDue.getName());
				c.append("\" );");
			}
			else if (iDue instanceof IDatasetExpressions)
			{
				final IDatasetExpressions iLc = (IDatasetExpressions)iDue;
				// An expression with a blank title is logged as Value_<n>. The number n counts
				// only expression2 entries, starting at 1.
				int ceCounter = 1;
				for (ColoredExpression ce: iLc.getDatasetExpressions()){
					if(!ce.isExpression2())
						continue;
					String seriesTitle = ce.getTitle();
					if (seriesTitle.trim().isEmpty())
					{
						seriesTitle = "Value_" + ceCounter;
					}
					c.append(expressionLogStart);
					c.append(ModelCodegenUtils.getDatasetVariableName(ce));
					c.append(", \"");
					c.append(iDue.getName());
					c.append(" : ");
					c.append(ModelUtilities.prepareUserTextForCodegen(seriesTitle));
					c.append("\" );");
					ceCounter++;
				}
			}
		}
		c.append(destroyMethodEnd);
		if (experiment.getAdditionalCode() != null)
		{
			c.append(additionalCodeCommentStart);
			c.append(CodegenMessages.ADDITIONAL_CODE_BEGIN);
			dug.beginPlace(experiment, "Additional Code");
			c.append(additionalCodeStart);
			c.append(experiment.getAdditionalCode());
			c.append(" ");
			dug.endPlace();
			c.append(additionalCodeEnd);
			c.append(CodegenMessages.ADDITIONAL_CODE_END);
			c.append(additionalCodeCommentEnd);
		}

		//main() method
		if (((options & 4L) == 4L || (options & 8L) == 8L) && (options & 1L) == 0L)
		{
			// main() is generated only when option bit 4 or 8 is set and bit 1 is clear.
			c.append(mainMethodComment);
			c.append(mainMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(mainMethodStart);
			c.append(experiment.getName());
			c.append(".class );");
			c.append(mainMethodExperimentStart);
			c.append(experiment.getName());
			c.append(" ex = new ");
			c.append(experiment.getName());
			c.append(mainMethodExperimentEnd);
			c.append(mainMethodEnd);
		}

		dug.insertCodePlace(experiment, 1, true, false);
		if ((options & 4L) == 4L || (options & 8L) == 8L)
		{
			dug.startBlock();
			c.append(snapshotMethodComment);
			c.append(snapshotMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(snapshotMethodStart);
			// Collections not saved in snapshots are replaced with fresh, empty instances.
			for (CollectionVariable v : collectionVariables)
			{
				if (v.isSaveInSnapshot())
					continue;
				dug.markBlockUsed();
				c.append(snapshotCollectionResetStart);
				c.append(v.getName());
				c.append(" = new ");
				c.append(v.getCollectionClass());
				ModelCodegenUtils.appendCollectionTypeParameters(c, v);
				c.append("();");
			}
			c.append(snapshotMethodEnd);
			dug.endBlock();
		}
		
		c.append(randomMethodComment);
		c.append(randomMethodCommentEnd);
		c.append(randomMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(randomMethodStart);
		// Case 1 uses the default generator, case 2 a fixed seed, case 3 the user's generator
		// code. Any other type aborts generation.
		switch (randomNumberGenerationTypeSwitchTable()[experiment.getRandomNumberGenerationType().ordinal()])
		{
		case 1:
			c.append(defaultRandomGenerator);
			break;
		case 2:
			c.append(fixedSeedGeneratorStart);
			c.append(experiment.getSeedValue());
			c.append(" );");
			break;
		case 3:
			c.append(customGeneratorStart);
			dug.beginPlace(experiment, "Custom Generator Code");
			c.append(customGeneratorCodeStart);
			c.append(experiment.getCustomGeneratorCode());
			c.append(" ");
			dug.endPlace();
			c.append(customGeneratorEnd);
			break;
		default:
			throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
		}
		c.append(randomMethodEnd);
		// The parallel-evaluations fragment is emitted only when parallel evaluations are not
		// allowed.
		if (!experiment.isAllowParallelEvaluations())
		{
			c.append(parallelEvaluationsStart);
			c.append(experiment.getName());
			c.append(parallelEvaluationsEnd);
		}

		//Initialize parameters
		if (experiment.getActiveObjectClass() != null)
		{
			dug.startBlock();
			c.append(rootParametersComment);
			c.append(CodegenMessages.ROOT_PARAMETERS_SECTION);
			for (Parameter param: experiment.getActiveObjectClass().getParameters())
			{
				// These fields mirror the root agent's non-method parameters. The before-run copy
				// uses the same filter and must stay in step with this one.
				if(param.isExcludeFromBuild() || ModelUtilities.isMethod(param))
					continue;
				dug.markBlockUsed();
				c.append(rootParameterFieldStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(param), experiment));
				c.append(" ");
				c.append(param.getName());
				c.append(";");
			}
			c.append(rootParametersEnd);
			dug.endBlock();
		}
		c.append(optimizationVariablesCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_SECTION);
		c.append(optimizationVariablesCommentEnd);
		dug.startBlock();
		c.append(optimizationVariablesFieldsComment);
		c.append(CodegenMessages.OPTIMIZATION_VARIABLES_SECTION);
		// The case numbers follow the same table as the later bounds switch: 1 continuous, 2
		// discrete, 3 integer, 4 binary, 5 design. Any other type gets no optimizer variable.
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> e : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter p = e.getKey();
			OptimizationExperimentParamValue val = e.getValue();
			if(p.isExcludeFromBuild())
				continue;
			switch (optimizationParamTypeSwitchTable()[val.getType().ordinal()])
			{
				case 1:
					dug.markBlockUsed();
					c.append(continuousVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestContinuousVariable();");
					break;
				case 2:
					dug.markBlockUsed();
					c.append(discreteVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestDiscreteVariable();");
					break;
				case 3:
					dug.markBlockUsed();
					c.append(integerVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestIntegerVariable();");
					break;
				case 4:
					dug.markBlockUsed();
					c.append(binaryVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestBinaryVariable();");
					break;
				case 5:
					dug.markBlockUsed();
					c.append(designVariableStart);
					c.append(p.getName());
					c.append(" = new COptQuestDesignVariable();");
					break;
				default:
					break;
			}
		}
		c.append(optimizationVariablesEnd);
		dug.endBlock();
		c.append(requirementsFieldsComment);
		c.append(CodegenMessages.REQUIREMENTS_SECTION);
		// Requirement fields are named _requirement0, _requirement1, and so on, from
		// previousIndex(). The after-run check and the setup section below use the same 0-based
		// index over the same requirements list.
		ListIterator<Requirement> it = requirements.listIterator();
		while (it.hasNext())
		{
			final Requirement ts = it.next();
			dug.markBlockUsed();
			c.append(requirementFieldIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(requirementFieldStart);
			c.append(ts.getType().getOptQuestType());
			c.append(" _requirement");
			c.append(it.previousIndex());
			c.append(" = new ");
			c.append(ts.getType().getOptQuestType());
			c.append("();");
		}
		c.append(requirementsFieldsEnd);
		dug.endBlock();
		c.append(engineSettingsCommentStart);
		c.append(CodegenMessages.ENGINE_SETTINGS_SECTION);
		c.append(engineSettingsCommentEnd);
		c.append(engineSettingsMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(engineSettingsMethodStart);
		c.append(accuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
		c.append(relativeAccuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
		c.append(timeAccuracyStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
		c.append(fixedTimeStepStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
		c.append(diffEquationsMethodStart);
		c.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
		c.append(algebraicEquationsMethodStart);
		c.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
		c.append(mixedEquationsMethodStart);
		c.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
		c.append(" );");
		// options must have no bit set above the low 19 bits (0x7ffff is 524287). Any higher bit,
		// or any negative value, makes the OR differ from 524287 and aborts generation. Passing
		// this check also means the (int) cast below drops nothing.
		if ((options | 0x7ffffL) != 524287L)
		{
			throw new IllegalStateException();
		}
		c.append(engineFlagsStart);
		// The emitted flag word is options XORed with a fixed mask. Each mask bit flips the
		// matching option bit, so the engine does not receive the raw options value.
		c.append(0x68435 ^ (int)options);
		c.append(simultaneousEventsStart);
		c.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
		c.append(initialTimeStart);
		c.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTimeProps.getInitialTime()));
		c.append(timeUnitStart);
		c.append(model.getModelTimeUnit().getEngineConstant());
		c.append(initialDateStart);
		c.append(CommonCodegenUtils.getToDateCode(modelTimeProps.getInitialDate()));
		c.append(" );");
		// Only stop-at-date and stop-at-time emit a stop setting. Other stop options leave it
		// unset.
		if (modelTimeProps.getStopOption() == StopOptionsEnum.STOP_AT_DATE)
		{
			c.append(stopDateStart);
			c.append(CommonCodegenUtils.getToDateCode(modelTimeProps.getFinalDate()));
			c.append(" );");
		}
		else if (modelTimeProps.getStopOption() == StopOptionsEnum.STOP_AT_TIME)
		{
			c.append(stopTimeStart);
			c.append(CommonCodegenUtils.prepareDoubleForCodegen(modelTimeProps.getFinalTime()));
			c.append(" );");
		}
		c.append(engineSettingsEnd);
		c.append(CodegenMessages.SETUP_SECTION);
		c.append(setupMethodCommentEnd);
		c.append(setupMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupMethodStart);
		c.append(windowTitleStart);
		c.append(ModelUtilities.prepareUserTextForCodegen(presentationProperties.getTitle()));
		c.append(windowTitleEnd);
		
		{
			CodePlacement p = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
			c.append(beforeParametersComment);
			c.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
			final String paramMethodNameEnding = p.getEngineConstant();
			if (p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
			{
				for (AbstractShape g: shapes)
				{
					if (!((Object) g instanceof GISMap))
						continue;
					final SearchParameters obj = ((GISMap) (Object) g).getSearchParameters();
					jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
					if (obj.isLockSearchBounds())
					{
						c.append(rootSearchBoundsStart);
						c.append(g.getName());
						c.append(".setSearchBounds( ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
						c.append(" );");
					}
				}
				for (MarkupCollection g: gisLinkedShapes)
				{
					boolean hasShapes = false;
					for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
						hasShapes = true;
						if(obj2 instanceof GISNetwork)
						{
							c.append(rootGisNetworkStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(");
							c.append(obj2.getParent().getName());
							c.append(", \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(obj2.isShowAtRuntime());
							c.append(");");
						}
						else if (obj2 instanceof RoadNetwork)
						{
							final RoadNetwork roadNetwork = (RoadNetwork)obj2;
							c.append(rootRoadNetworkStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(this, \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(ModelCodegenUtils.getDrawModeCode(obj2));
							c.append(", ");
							c.append(obj2.isPublicFlag());
							c.append(", ");
							c.append(obj2.isShowAtRuntime());
							c.append(", ");
							c.append(roadNetwork.getDrivingDirection().getEngineConstant());
							c.append(", ");
							c.append(ModelCodegenUtils.doubleLiteral(roadNetwork.getLaneWidth()));
							c.append(", ");
							c.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
							c.append(", ");
							c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
							c.append(", ");
							c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
							c.append(", ");
							c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
							c.append(", ");
							c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
							c.append(", ");
							c.append(roadNetwork.isSignalStateAnimationVisible());
							c.append(");");
						}
						else
						{
							double z = 0.0;
							if((Object) obj2 instanceof Level)
							{
								z = ((Level) (Object) obj2).getZ();
							}
							else if(obj2 instanceof Network)
							{
								z = ((Network)obj2).getZ();
							}
							else if(obj2 instanceof ConveyorNetwork)
							{
								z = ((ConveyorNetwork)obj2).getZ();
							}
							c.append(rootLayerElementStart);
							c.append(obj2.getName());
							c.append(" = new ");
							c.append(obj2.getEngineShapeClassName());
							c.append("(this, \"");
							c.append(obj2.getName());
							c.append("\", ");
							c.append(ModelCodegenUtils.getDrawModeCode(obj2));
							c.append(", ");
							c.append(z);
							c.append(", ");
							c.append(obj2.isPublicFlag());
							c.append(", ");
							c.append(obj2.isShowAtRuntime());
							c.append(");  \t\t\t");
						}
					}
					if(hasShapes)
					{
						c.append(rootLayerArrayStart);
						c.append(g.getOpenMarker());
						c.append("_xjal = ");
						ModelCodegenUtils.appendArrayInitializer(c, g.getCloseMarker(), g.getOpenMarker(), superClass != null, g.getItems());
						c.append(";");
					}
				}
			}
			final int cnt = methodParamInitializedCounts.get(p).count;
			for (int i2 = 0; i2 < cnt; i2++)
			{
				c.append(rootPlaceholderCallStart);
				c.append(paramMethodNameEnding);				
				c.append(i2);
				c.append("_xjal();");
			}
			if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
			{	
				for (MarkupCollection g: gisLinkedShapes){
					for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
						c.append(rootLayerInitCallStart);
						c.append(obj2.getName());
						c.append("_xjal();");
					}
				}
				for (Level obj: levels)
				{
					c.append(rootLevelInitializeStart);
					c.append(obj.getName());
					c.append(".initialize();");
				}
				CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
				.forEach(obj -> {
					c.append(rootGisNetworkInitializeStart);
					c.append(obj.getName());
					c.append(".initialize();");
				});
				if(map != null)
				{
					for (GISMultiRegion g: map.getGISMultiRegions()) {
						c.append(rootMultiRegionInitStart);
						c.append(g.getName());
						c.append(" = _");
						c.append(g.getName());
						c.append("_xjal();");	
					}
				}
			}
			if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
			{
				boolean hasArg = false;
				if (superClass == null)
				{
					c.append(rootPresentationConstructorStart);
					c.append(container.getName());
					c.append(".this, true, 0, 0, 0, 0 ");
					hasArg = true;
				}
				else
				{
					c.append(rootPresentationSuperStart);
					hasArg = true;
				}
				for (AbstractGraphicalElement obj : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container))
				{
					if (hasArg)
					{
						c.append(", ");
					}
					c.append(ModelCodegenUtils.getShapeName(obj));
					hasArg = true;
				}
				if (ModelCodegenUtils.isWindow3DCompatible(container, all))
				{
					if (hasArg)
					{
						c.append(", ");
					}
					c.append(rootDaylightStart);
					c.append(rootDaylightFactoryStart);
					c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
					c.append("( null, false, true )");
				}
				c.append(" );");
				
				if (container instanceof ActiveObjectClass)
				{
					final ActiveObjectClass agentClass = (ActiveObjectClass)container;
					if (agentClass.getSceneBackgroundColor() != null)
					{
						c.append(rootSceneBackgroundStart);
						c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
						c.append(" );");
					}
					if (agentClass.getSceneGridColor() != null)
					{
						c.append(rootSceneGridStart);
						c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
						c.append(" );");
					}
					
					//Set up 3D cameras for 3D windows
					Point origin = null;
					for (Control obj: controls)
					{
						if (!(obj instanceof Window3D))
							continue;
						Window3D window = (Window3D)obj;
						c.append(rootWindow3DCameraStart);
						c.append(window.getName());
						c.append(".setCamera( ");
						if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
						{
							c.append(window.getCamera().getName());
							c.append(", ");
							c.append(window.isFollowCamera());
						}
						else
						{
							//Set up default camera
							if (origin == null)
							{
								origin = ModelCodegenUtils.getCenterOfAnimation(agentClass);
							}
							c.append("new Camera3D( ");
							c.append(origin.x);
							c.append(", ");
							c.append((origin.y + 300));
							c.append(", 300, ");
							c.append(Math.PI/4); //45 degrees
							c.append(", ");
							c.append(-Math.PI/2); //-90 degrees
							c.append(" ), false");
						}
						c.append(" );");
					}
				}
			}
		}
		
		dug.startBlock();
		c.append(startupConnectionsStart);
		for (Database d: experiment.getDatabases())
		{
			if(d.isExcludeFromBuild() || !d.isConnectOnStartup())
				continue;
			dug.markBlockUsed();
			c.append(databaseConnectCommentStart);
			c.append(String.format(CodegenMessages.DATABASE_CONNECT_COMMENT, d.getName()));
			c.append(databaseConnectStart);
			c.append(d.getName());
			c.append(".getConnection();");
		}
		for (ExcelFile f: experiment.getExcelFiles())
		{
			if(f.isExcludeFromBuild() || !f.isLoadOnStartup())
				continue;
			dug.markBlockUsed();
			c.append(excelReadStart);
			c.append(f.getName());
			c.append(".readFile();");
		}
		c.append(startupConnectionsEnd);
		dug.endBlock();
		c.append(startupQueriesStart);
		for (Query q: experiment.getQueries())
		{
			if(q.isExcludeFromBuild() || !q.isMapping() || !q.isExecuteOnStartup())
				continue;
			c.append(queryExecuteStart);
			c.append(q.getName());
			c.append(".executeAndMap();");
		}

		CodePlacement p = CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD;
		c.append(afterParametersComment);
		c.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
		String paramMethodNameEnding2 = p.getEngineConstant();
		if (p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
		{
			for (AbstractShape g: shapes)
			{
				if (!((Object) g instanceof GISMap))
					continue;
				final SearchParameters obj = ((GISMap) (Object) g).getSearchParameters();
				jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
				if (obj.isLockSearchBounds())
				{
					c.append(afterSearchBoundsStart);
					c.append(g.getName());
					c.append(".setSearchBounds( ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
					c.append(" );");
				}
			}
			for (MarkupCollection g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
					hasShapes = true;
					if(obj2 instanceof GISNetwork)
					{
						c.append(afterGisNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(");
						c.append(obj2.getParent().getName());
						c.append(", \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");");
					}
					else if (obj2 instanceof RoadNetwork)
					{
						final RoadNetwork roadNetwork = (RoadNetwork)obj2;
						c.append(afterRoadNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(ModelCodegenUtils.getDrawModeCode(obj2));
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(", ");
						c.append(roadNetwork.getDrivingDirection().getEngineConstant());
						c.append(", ");
						c.append(ModelCodegenUtils.doubleLiteral(roadNetwork.getLaneWidth()));
						c.append(", ");
						c.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
						c.append(", ");
						c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(roadNetwork.isSignalStateAnimationVisible());
						c.append(");");
					}
					else
					{
						double z = 0.0;
						if((Object) obj2 instanceof Level)
						{
							z = ((Level) (Object) obj2).getZ();
						}
						else if(obj2 instanceof Network)
						{
							z = ((Network)obj2).getZ();
						}
						else if(obj2 instanceof ConveyorNetwork)
						{
							z = ((ConveyorNetwork)obj2).getZ();
						}
						c.append(afterLayerElementStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(ModelCodegenUtils.getDrawModeCode(obj2));
						c.append(", ");
						c.append(z);
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");  \t\t\t");
					}
				}
				if(hasShapes)
				{
					c.append(afterLayerArrayStart);
					c.append(g.getOpenMarker());
					c.append("_xjal = ");
					ModelCodegenUtils.appendArrayInitializer(c, g.getCloseMarker(), g.getOpenMarker(), superClass != null, g.getItems());
					c.append(";");
				}
			}
		}
		final int cnt = methodParamInitializedCounts.get(p).count;
		for (int i2 = 0; i2 < cnt; i2++)
		{
			c.append(afterPlaceholderCallStart);
			c.append(paramMethodNameEnding2);				
			c.append(i2);
			c.append("_xjal();");
		}
		if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{	
			for (MarkupCollection g: gisLinkedShapes){
				for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
					c.append(afterLayerInitCallStart);
					c.append(obj2.getName());
					c.append("_xjal();");
				}
			}
			for (Level obj: levels)
			{
				c.append(afterLevelInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			}
			CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
			.forEach(obj -> {
				c.append(afterGisNetworkInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			});
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					c.append(afterMultiRegionInitStart);
					c.append(g.getName());
					c.append(" = _");
					c.append(g.getName());
					c.append("_xjal();");	
				}
			}
		}
		if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{
			boolean hasArg = false;
			if (superClass == null)
			{
				c.append(afterPresentationConstructorStart);
				c.append(container.getName());
				c.append(".this, true, 0, 0, 0, 0 ");
				hasArg = true;
			}
			else
			{
				c.append(afterPresentationSuperStart);
				hasArg = true;
			}
			for (AbstractGraphicalElement obj : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(ModelCodegenUtils.getShapeName(obj));
				hasArg = true;
			}
			if (ModelCodegenUtils.isWindow3DCompatible(container, all))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(afterDaylightStart);
				c.append(afterDaylightFactoryStart);
				c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
				c.append("( null, false, true )");
			}
			c.append(" );");
			
			if (container instanceof ActiveObjectClass)
			{
				final ActiveObjectClass agentClass = (ActiveObjectClass)container;
				if (agentClass.getSceneBackgroundColor() != null)
				{
					c.append(afterSceneBackgroundStart);
					c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
					c.append(" );");
				}
				if (agentClass.getSceneGridColor() != null)
				{
					c.append(afterSceneGridStart);
					c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
					c.append(" );");
				}
				
				//Set up 3D cameras for 3D windows
				Point origin = null;
				for (Control obj: controls)
				{
					if (!(obj instanceof Window3D))
						continue;
					Window3D window = (Window3D)obj;
					c.append(afterWindow3DCameraStart);
					c.append(window.getName());
					c.append(".setCamera( ");
					if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
					{
						c.append(window.getCamera().getName());
						c.append(", ");
						c.append(window.isFollowCamera());
					}
					else
					{
						//Set up default camera
						if (origin == null)
						{
							origin = ModelCodegenUtils.getCenterOfAnimation(agentClass);
						}
						c.append("new Camera3D( ");
						c.append(origin.x);
						c.append(", ");
						c.append((origin.y + 300));
						c.append(", 300, ");
						c.append(Math.PI/4); //45 degrees
						c.append(", ");
						c.append(-Math.PI/2); //-90 degrees
						c.append(" ), false");
					}
					c.append(" );");
				}
			}
		}

		p = CodePlacement.BEFORE_START_AFTER_CREATE;
		c.append(beforeStartComment);
		c.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
		paramMethodNameEnding2 = p.getEngineConstant();
		if (p == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR)
		{
			for (AbstractShape g: shapes)
			{
				if (!((Object) g instanceof GISMap))
					continue;
				final SearchParameters obj = ((GISMap) (Object) g).getSearchParameters();
				jumpman.appendEmbeddedObject(container, genericHolder, g, ModelCodegenUtils.getShapeName(g), false, dynamicElements.contains(g), "0");
				if (obj.isLockSearchBounds())
				{
					c.append(beforeStartSearchBoundsStart);
					c.append(g.getName());
					c.append(".setSearchBounds( ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaBottomLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaLeftLongitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaTopLatitude()));
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(obj.getAreaRightLongitude()));
					c.append(" );");
				}
			}
			for (MarkupCollection g: gisLinkedShapes)
			{
				boolean hasShapes = false;
				for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
					hasShapes = true;
					if(obj2 instanceof GISNetwork)
					{
						c.append(beforeStartGisNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(");
						c.append(obj2.getParent().getName());
						c.append(", \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");");
					}
					else if (obj2 instanceof RoadNetwork)
					{
						final RoadNetwork roadNetwork = (RoadNetwork)obj2;
						c.append(beforeStartRoadNetworkStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(ModelCodegenUtils.getDrawModeCode(obj2));
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(", ");
						c.append(roadNetwork.getDrivingDirection().getEngineConstant());
						c.append(", ");
						c.append(ModelCodegenUtils.doubleLiteral(roadNetwork.getLaneWidth()));
						c.append(", ");
						c.append(ModelCodegenUtils.getLineColorCodeWithSurfaceName(roadNetwork, "Road Background Color", roadNetwork.getRoadBackgroundColor(), roadNetwork.getRoadBackgroundMaterial(), "RoadBackgroundColor"));
						c.append(", ");
						c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Lanes Delimiting Line Color", roadNetwork.getLanesDelimitingLineColor(), "LanesDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getLanesDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(ModelCodegenUtils.getNamedColorCode(roadNetwork, "Directions Delimiting Line Style", roadNetwork.getDirectionsDelimitingLineColor(), "DirectionsDelimitingLineColor"));
						c.append(", ");
						c.append(roadNetwork.getDirectionsDelimitingLineStyle().getEngineConstant());
						c.append(", ");
						c.append(roadNetwork.isSignalStateAnimationVisible());
						c.append(");");
					}
					else
					{
						double z = 0.0;
						if((Object) obj2 instanceof Level)
						{
							z = ((Level) (Object) obj2).getZ();
						}
						else if(obj2 instanceof Network)
						{
							z = ((Network)obj2).getZ();
						}
						else if(obj2 instanceof ConveyorNetwork)
						{
							z = ((ConveyorNetwork)obj2).getZ();
						}
						c.append(beforeStartLayerElementStart);
						c.append(obj2.getName());
						c.append(" = new ");
						c.append(obj2.getEngineShapeClassName());
						c.append("(this, \"");
						c.append(obj2.getName());
						c.append("\", ");
						c.append(ModelCodegenUtils.getDrawModeCode(obj2));
						c.append(", ");
						c.append(z);
						c.append(", ");
						c.append(obj2.isPublicFlag());
						c.append(", ");
						c.append(obj2.isShowAtRuntime());
						c.append(");  \t\t\t");
					}
				}
				if(hasShapes)
				{
					c.append(beforeStartLayerArrayStart);
					c.append(g.getOpenMarker());
					c.append("_xjal = ");
					ModelCodegenUtils.appendArrayInitializer(c, g.getCloseMarker(), g.getOpenMarker(), superClass != null, g.getItems());
					c.append(";");
				}
			}
		}
		final int cnt2 = methodParamInitializedCounts.get(p).count;
		for (int i2 = 0; i2 < cnt2; i2++)
		{
			c.append(beforeStartPlaceholderCallStart);				
			c.append(paramMethodNameEnding2);				
			c.append(i2);
			c.append("_xjal();");
		}
		if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{	
			for (MarkupCollection g: gisLinkedShapes){
				for (AbstractAnimationLayerElement obj2: (Collection<AbstractAnimationLayerElement>) g.getItems()){
					c.append(beforeStartLayerInitCallStart);
					c.append(obj2.getName());
					c.append("_xjal();");
				}
			}
			for (Level obj: levels)
			{
				c.append(beforeStartLevelInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			}
			CollectionUtils.streamByType(gisLinkedShapes.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
			.forEach(obj -> {
				c.append(beforeStartGisNetworkInitializeStart);
				c.append(obj.getName());
				c.append(".initialize();");
			});
			if(map != null)
			{
				for (GISMultiRegion g: map.getGISMultiRegions()) {
					c.append(beforeStartMultiRegionInitStart);
					c.append(g.getName());
					c.append(" = _");
					c.append(g.getName());
					c.append("_xjal();");	
				}
			}
		}
		if (p == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD)
		{
			boolean hasArg = false;
			if (superClass == null)
			{
				c.append(beforeStartPresentationConstructorStart);
				c.append(container.getName());
				c.append(".this, true, 0, 0, 0, 0 ");
				hasArg = true;
			}
			else
			{
				c.append(beforeStartPresentationSuperStart);
				hasArg = true;
			}
			for (AbstractGraphicalElement obj : (Iterable<AbstractGraphicalElement>) ModelCodegenUtils.getAnimationElementsWithScale(container))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(ModelCodegenUtils.getShapeName(obj));
				hasArg = true;
			}
			if (ModelCodegenUtils.isWindow3DCompatible(container, all))
			{
				if (hasArg)
				{
					c.append(", ");
				}
				c.append(beforeStartDaylightStart);
				c.append(beforeStartDaylightFactoryStart);
				c.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
				c.append("( null, false, true )");
			}
			c.append(" );");
			
			if (container instanceof ActiveObjectClass)
			{
				final ActiveObjectClass agentClass = (ActiveObjectClass)container;
				if (agentClass.getSceneBackgroundColor() != null)
				{
					c.append(beforeStartSceneBackgroundStart);
					c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", agentClass.getSceneBackgroundColor()));
					c.append(" );");
				}
				if (agentClass.getSceneGridColor() != null)
				{
					c.append(beforeStartSceneGridStart);
					c.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", agentClass.getSceneGridColor()));
					c.append(" );");
				}
				
				//Set up 3D cameras for 3D windows
				Point origin = null;
				for (Control obj: controls)
				{
					if (!(obj instanceof Window3D))
						continue;
					Window3D window = (Window3D)obj;
					c.append(beforeStartWindow3DCameraStart);
					c.append(window.getName());
					c.append(".setCamera( ");
					if (window.getCamera() != null && !window.getCamera().isExcludeFromBuild())
					{
						c.append(window.getCamera().getName());
						c.append(", ");
						c.append(window.isFollowCamera());
					}
					else
					{
						//Set up default camera
						if (origin == null)
						{
							origin = ModelCodegenUtils.getCenterOfAnimation(agentClass);
						}
						c.append("new Camera3D( ");
						c.append(origin.x);
						c.append(", ");
						c.append((origin.y + 300));
						c.append(", 300, ");
						c.append(Math.PI/4); //45 degrees
						c.append(", ");
						c.append(-Math.PI/2); //-90 degrees
						c.append(" ), false");
					}
					c.append(" );");
				}
			}
		}
		c.append(experimentIconStart);
		c.append(container.getName());
		c.append(".this, getElementProperty( \"");
		c.append(model.getJavaPackageName());
		c.append(".");
		c.append(container.getName());
		c.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
		for (AbstractGraphicalElement obj: all)
		{
			// A shape is skipped when it belongs to a group or is not an embedded icon. The
			// condition parses as (groupable && grouped) || !embeddedIcon.
			if (obj instanceof IGroupable && ((IGroupable)obj).getGroup() != null || !ModelUtilities.isEmbeddedIcon(obj))
				continue;
			c.append(", ");
			c.append(obj.getName());
		}
		c.append(" );");
		
		for (CollectionVariable cv : collectionVariables)
		{
			// In generation mode 0, any initializer is emitted. Otherwise empty initializers and a
			// bare "{}" are skipped.
			if (ModelUtilities.isCollectionInitializable(cv)
					&& cv.getInitializerCode() != null &&	(cv.getGenerationMode() == 0 || !cv.getInitializerCode().isEmpty() && !cv.getInitializerCode().getCode().equals("{}")))
			{
				c.append(collectionInitializeStart);
				c.append(cv.getName());
				c.append(", ");
				// A brace initializer alone is not a valid Java expression here, so "new T[] " is
				// put in front of it.
				if(ModelUtilities.isConstantArraySimplifiedInitializer(cv.getInitializerCode()))
				{
					c.append("new ");
					c.append(cv.getElementClass());
					c.append("[] ");
				}
				dug.beginPlace(cv, "Colleciton Initializer Code");
				c.append(collectionInitializerCodeStart);
				c.append(cv.getInitializerCode().getCode());
				c.append(" ");
				dug.endPlace();
				c.append(collectionInitializeEnd);
			}
		}
		
		c.append(zoomAndPanningStart);
		c.append(presentationProperties.isEnableZoomAndPanning());
		c.append(developerPanelStart);
		c.append(presentationProperties.isEnableDeveloperPanel());
		c.append(developerPanelOnStartStart);
		c.append(presentationProperties.isShowDeveloperPanelOnStart());
		c.append(" );");
		for (Control obj: controls)
		{
			String nameOfControl = obj.getName();
			// Only non-replicated controls reset to their default here. Replicated ones do it in
			// their generated shape-creation method.
			if (!ModelUtilities.isReplicated(obj) && (		(    obj instanceof IDefaultValueCode 
					&& ((IDefaultValueCode) obj).getDefaultValueCode() != null && (((IDefaultValueCode) obj).getDefaultValueCode().trim().length() > 0)
					) || CodegenUtil.hasDefaultValue(obj) ))
			{
				dug.markBlockUsed();
				c.append(controlDefaultValueStart);
				c.append(nameOfControl);
				c.append(".setValueToDefault();");
			}
		}

		if(experiment.isLoadRootFromSnapshot())
		{
			c.append(snapshotLoadStart);
			c.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
			c.append("\" );");
		}
		if (experiment.getInitialSetupCode() != null)
		{
			c.append(initialSetupCodeIndent);
			dug.beginPlace(experiment, "Initial Setup Code");
			c.append(initialSetupCodeStart);
			c.append(experiment.getInitialSetupCode());
			c.append(" ");
			dug.endPlace();
		}
		c.append(setupMethodEnd);
		
		//Root
		c.append(CodegenMessages.CREATE_ROOT_SECTION);
		c.append(createRootCommentEnd);
		c.append(createRootMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(createRootMethodStart);
		c.append(agentClassName);
		c.append(" createRoot( Engine engine ) {");
		if (experiment.getActiveObjectClass() != null)
		{
			c.append(createRootReturnIndent);
			c.append(CodegenMessages.ROOT_CREATION_COMMENT);
			c.append(createRootNewStart);
			c.append(agentClassName);
			c.append("( engine, null, null )");
			dug.startBlock();
			c.append(" {");
			// Method-type parameters with a non-empty FIXED value are overridden in the anonymous
			// root subclass. Each override delegates to root_<name>_xjal(this, args...), which is
			// generated after the after-run method. The filter here and the one in that later loop
			// must stay identical; otherwise an override calls a missing method or a method is
			// never called.
			for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
			{
				Parameter key = entry.getKey();
				OptimizationExperimentParamValue val = entry.getValue();
				if (!key.isExcludeFromBuild() && ModelUtilities.isMethod(key) && val.getType() == OptimizationParamTypeEnum.FIXED && !ModelUtilities.isEmpty(val.getValue()))
				{
					dug.markBlockUsed();
					c.append(rootMethodOverrideStart);
					c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
					c.append(" ");
					c.append(key.getName());
					c.append("( ");
					jumpman.appendTypedParameters(key.getArguments(), false, false, experiment, genericHolder);
					c.append(rootMethodOverrideBodyStart);
					// Actions return nothing, so the delegating call is emitted without "return".
					if(!ModelUtilities.isAction(key))
						c.append("return ");
					c.append("root_");
					c.append(key.getName());
					c.append("_xjal( this");
					jumpman.appendParameterNames(key.getArguments(), true, false);
					c.append(rootMethodOverrideEnd);
				}
			}
			dug.insertCodePlace(experiment.getActiveObjectClass(), 3, true, false);
			c.append(createRootAnonymousEnd);
			dug.endBlock();
			c.append(";");
		}
		else
		{
			c.append(noTopLevelAgentThrowStart);
			c.append(CodegenMessages.MISSING_TOP_LEVEL_AGENT);
			c.append("\");");
		}
		c.append(createRootMethodEnd);

		c.append(setupRootMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupRootMethodStart);
		c.append(agentClassName);
		c.append(" ");
		c.append("self");
		c.append(setupRootMethodSignatureEnd);
		c.append(agentClassName);
		c.append(" root = ");
		c.append("self");
		c.append("; // for compatibility");
		dug.startBlock();
		c.append(fixedParametersCommentStart);
		c.append(CodegenMessages.FIXED_PARAMETERS_SECTION);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			if (!key.isExcludeFromBuild() && !ModelUtilities.isMethod(key) && val.getType() == OptimizationParamTypeEnum.FIXED)
			{
				dug.markBlockUsed();
				String convVarName = key.getName() + "_xjal";
				c.append(fixedParameterDeclarationStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
				c.append(" ");
				c.append(convVarName);
				c.append(";");
				// An empty fixed value falls back to the parameter's generated
				// _<name>_DefaultValue_xjal().
				if (!ModelUtilities.isEmpty(val.getValue()))
					jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getValue(), convVarName, 2, genericHolder);
				else
				{
					c.append(fixedParameterDefaultStart);
					c.append(convVarName);
					c.append(" = ");
					c.append("self");
					c.append("._");
					c.append(key.getName());
					c.append("_DefaultValue_xjal();");
				}
				c.append(fixedParameterSetIndent);
				c.append(fixedParameterSetCallStart);
				c.append("self");
				c.append(".set_");
				c.append(key.getName());
				c.append("( ");
				c.append(convVarName);
				c.append(fixedParameterSetCallEnd);
				c.append(fixedParameterAssignStart);
				c.append("self");
				c.append(".");
				c.append(key.getName());
				c.append(" = ");
				c.append(convVarName);
				c.append(fixedParameterAssignEnd);
			}
		}
		dug.endBlock();

		c.append(optimizationParametersCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_PARAMETERS_SECTION);		
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			if (!key.isExcludeFromBuild() && !ModelUtilities.isMethod(key) && val.getType() != OptimizationParamTypeEnum.FIXED)
			{
				dug.markBlockUsed();
				c.append(optimizationParameterDeclarationStart);
				c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
				c.append(" ");
				c.append(key.getName());
				c.append("_xjal = ");
				// Optimizer values arrive as double. A boolean parameter is true for any nonzero
				// value. Other non-double types get a Java narrowing cast, which truncates toward
				// zero (2.9 becomes 2, -2.9 becomes -2).
				if (ModelUtilities.getGeneratedType(key).equals("boolean"))
				{
					c.append("0.0 != ");
				}
				else if (!ModelUtilities.getGeneratedType(key).equals("double"))
				{
					c.append("(");
					c.append(ModelUtilities.getGeneratedType(key));
					c.append(") ");			
				}
				c.append("getCurrentParamValue( _oqvar_");
				c.append(key.getName());
				c.append(optimizationParameterValueEnd);
				c.append(optimizationParameterSetCallStart);
				c.append("self");
				c.append(".set_");
				c.append(key.getName());
				c.append("( ");
				c.append(key.getName());
				c.append(optimizationParameterSetCallEnd);
				c.append(optimizationParameterAssignStart);
				c.append("self");
				c.append(".");
				c.append(key.getName());
				c.append(" = ");
				c.append(key.getName());
				c.append(optimizationParameterAssignEnd);
			}
		}
		dug.endBlock();

		c.append(setupRootMethodEnd);
		c.append(beforeRunMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(beforeRunMethodStart);
		c.append(agentClassName);
		c.append(" root ) {");
		if (experiment.getActiveObjectClass() != null)
		{
			// This copy uses the same filter as the root parameter field declarations, so every
			// copied name has a matching field.
			for (Parameter param: experiment.getActiveObjectClass().getParameters())
			{
				if(param.isExcludeFromBuild() || ModelUtilities.isMethod(param))
					continue;
				c.append(rootParameterCopyStart);
				c.append(param.getName());
				c.append(" = root.");
				c.append(param.getName());
				c.append(";");
			}
		}
		if (experiment.getBeforeSimulationRunCode() != null)
		{
			c.append(beforeRunCodeCommentStart);
			c.append(CodegenMessages.BEFORE_SIMULATION_RUN_SECTION);
			c.append(beforeRunCodeCommentEnd);
			dug.beginPlace(experiment, "Before Simulation Run code");
			c.append(beforeRunCodeStart);
			c.append(experiment.getBeforeSimulationRunCode());
			c.append(" ");
			dug.endPlace();
		}
		c.append(beforeRunMethodEnd);
		c.append(afterRunMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(afterRunMethodStart);
		c.append(agentClassName);
		c.append(" root = (");
		c.append(agentClassName);
		c.append(") getEngine().getRoot();");
		if (experiment.getAfterSimulationRunCode() != null)
		{
			c.append(afterRunCodeCommentStart);
			c.append(CodegenMessages.AFTER_SIMULATION_RUN_SECTION);
			c.append(afterRunCodeCommentEnd);
			dug.beginPlace(experiment, "After Simulation Run Code");
			c.append(afterRunCodeStart);
			c.append(experiment.getAfterSimulationRunCode());
			c.append(" ");
			dug.endPlace();
			c.append(afterRunCodeEnd);
		}
		if (!requirements.isEmpty())
		{
			c.append(requirementsCheckCommentStart);
			c.append(CodegenMessages.REQUIREMENTS_CHECK_SECTION);
			c.append(requirementsCheckCommentEnd);
			ListIterator<Requirement> it2 = requirements.listIterator();
			while (it2.hasNext()) {
				final Requirement r = it2.next();
				c.append(requirementValueStart);
				dug.beginPlace(experiment, experiment.formatPropertyNameForRequirement(r));
				c.append(requirementExpressionStart);
				// In generation mode 1, references to optimization parameters inside the
				// expression are rewritten against "root". Other modes emit the expression
				// unchanged.
				c.append(experiment.getGenerationMode() == 1 ? ExpressionQualifier.qualifyParameterRefs(experiment.getParameterValuesStore().getParametersAndValues().keySet(), r.getExpression(), "root") : r.getExpression());
				c.append(" ");
				dug.endPlace();
				c.append(requirementValueEnd);
				c.append(it2.previousIndex());
				c.append(", _t );");
			}
			c.append(requirementsCheckEnd);
		}
		c.append(objectiveCommentStart);
		c.append(CodegenMessages.OBJECTIVE_SECTION);
		c.append(objectiveCommentEnd);
		dug.beginPlace(experiment, "Objective Function Code");
		c.append(objectiveCodeStart);
		c.append(experiment.getObjectiveFunctionCode());
		c.append(" ");
		dug.endPlace();
		c.append(objectiveEnd);
		if (!stopConditions.isEmpty())
		{
			boolean first = true;
			c.append(stopConditionsCommentStart);
			c.append(CodegenMessages.STOP_CONDITIONS_SECTION);
			// In generation mode 1 all stop conditions are ORed into a single if. The first flag
			// keeps " ||" from appearing before the first operand.
			if (experiment.getGenerationMode() == 1)
			{
				//Optimization export
				c.append(stopConditionsIfStart);
				for (ConditionBase s: stopConditions)
				{
					if (!first)
						c.append(" ||");
					c.append(stopConditionIndent);
					dug.beginPlace(experiment, experiment.formatPropertyNameForStopCondition(s));
					c.append(stopConditionExpressionStart);
					c.append(ExpressionQualifier.qualifyParameterRefs(experiment.getParameterValuesStore().getParametersAndValues().keySet(), s.getExpression(), "root"));
					c.append(" ");
					dug.endPlace();
					c.append(stopConditionExpressionEnd);
					first = false;
				}
				c.append(stopConditionsIfEnd);
			}
			else
			{
				for (ConditionBase s: stopConditions)
				{
					c.append(stopConditionCheckStart);
					dug.beginPlace(experiment, experiment.formatPropertyNameForStopCondition(s));
					c.append(stopConditionCheckExpressionStart);
					c.append(s.getExpression());
					c.append(" ");
					dug.endPlace();
					c.append(stopConditionCheckEnd);
				}
			}
		}
		c.append(afterRunMethodEnd);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> entry : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = entry.getKey();
			OptimizationExperimentParamValue val = entry.getValue();
			// This is the exact negation of the override filter in createRoot. It must stay in
			// step with that filter.
			if (key.isExcludeFromBuild() || !ModelUtilities.isMethod(key) || val.getType() != OptimizationParamTypeEnum.FIXED || ModelUtilities.isEmpty(val.getValue()))
				continue;
			c.append(rootMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(rootMethodStart);
			c.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(key), experiment));
			c.append(" root_");
			c.append(key.getName());
			c.append("_xjal( final ");
			c.append(agentClassName);
			c.append(" ");
			c.append("self");
			jumpman.appendTypedParameters(key.getArguments(), true, false, experiment, genericHolder);
			c.append(" ) {");
			jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getValue(), null, 2, genericHolder);
			c.append(rootMethodEnd);
		}
		c.append(rootMethodsEnd);

		// The after-iteration method is emitted only if it has user code or at least one
		// auto-updating element. The elements update in the order collected earlier: data elements
		// first, then charts.
		if (experiment.getAfterIterationCode() != null || !updElements.isEmpty())
		{		
			c.append(afterIterationMethodComment);
			c.append(afterIterationMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(afterIterationMethodStart);
			for (IDataUpdatingElement iDue: updElements)
			{
				if (iDue instanceof AbstractChart)
				{
					if (ModelUtilities.isReplicated((AbstractChart)iDue))
					{
						c.append(replicatedChartUpdateLoopStart);
						c.append(iDue.getName());
						c.append(".size(); _index < _cnt; _index++) {");
						c.append(replicatedChartUpdateStart);
						c.append(iDue.getName());
						c.append(replicatedChartUpdateEnd);
					}
					else
					{
						c.append(chartUpdateStart);
						c.append(iDue.getName());
						c.append(".updateData();");
					}
				}
				else
				{
					c.append(dataElementUpdateStart);
					c.append(iDue.getName());
					c.append(".update();");
				}
			}
			if (experiment.getAfterIterationCode() != null)
			{
				c.append(afterIterationCodeCommentStart);
				c.append(CodegenMessages.AFTER_ITERATION_SECTION);
				c.append(afterIterationCodeCommentEnd);
				dug.beginPlace(experiment, "Experiment After Iteration Code");
				c.append(afterIterationCodeStart);
				c.append(experiment.getAfterIterationCode());
				c.append(" ");
				dug.endPlace();
			}
			c.append(afterIterationMethodEnd);
		}
		
		if (experiment.getAfterExperimentCode() != null)
		{
			c.append(afterExperimentMethodComment);
			c.append(afterExperimentMethodIndent);
			c.append("@MireMexInternalCodegenAPI");
			c.append(afterExperimentMethodStart);
			c.append(CodegenMessages.AFTER_EXPERIMENT_SECTION);
			c.append(afterExperimentCodeCommentEnd);
			dug.beginPlace(experiment, "After Experiment Code");
			c.append(afterExperimentCodeStart);
			c.append(experiment.getAfterExperimentCode());
			c.append(" ");
			dug.endPlace();
			c.append(afterExperimentMethodEnd);
		}
		c.append(setupOptimizationMethodComment);
		c.append(setupOptimizationMethodIndent);
		c.append("@MireMexInternalCodegenAPI");
		c.append(setupOptimizationMethodStart);
		// 0 keeps the engine's default buffer size.
		if(logElementBufferSize != 0)
		{
			c.append(logBufferSizeStart);
			c.append(logElementBufferSize);
			c.append(" );");
		}
		c.append(objectiveTypeStart);
		// Case 1 emits maximize and case 2 minimize. Any other objective emits nothing after the
		// type prefix.
		switch (objectiveSwitchTable()[experiment.getObjective().ordinal()])
		{
		case 1:
			c.append(maximizeObjective);
			break;
		case 2:
			c.append(minimizeObjective);
			break;
		default:
			break;
		}
		c.append(stopSettingsCommentStart);
		c.append(CodegenMessages.STOP_SETTINGS_SECTION);
		if (modelTimeProps.isStopAfterIterationCount())
		{
			c.append(iterationCountStart);
			c.append(modelTimeProps.getIterationCount());
			c.append(" );");
		}
		c.append(automaticStopStart);
		c.append(modelTimeProps.isAutomaticStop());
		c.append(" );");
		if (!stopConditions.isEmpty())
		{
			c.append(stopConditionsEnable);
		}
		if (experiment.getBeforeEachExperimentRunCode() != null)
		{
			c.append(beforeEachRunCommentStart);
			c.append(CodegenMessages.BEFORE_EACH_RUN_SECTION);
			c.append(beforeEachRunCommentEnd);
			dug.beginPlace(experiment, "Before Each Experiment Run Code");
			c.append(beforeEachRunCodeStart);
			c.append(experiment.getBeforeEachExperimentRunCode());
			c.append(" ");
			dug.endPlace();
			c.append(beforeEachRunEnd);
		}

		c.append(parameterSettingsCommentStart);
		c.append(CodegenMessages.OPTIMIZATION_VARIABLES_SECTION);
		c.append(parameterSettingsCommentEnd);
		
		//Parameter definitions
		String convVarName = "_value";
		// _value is reused as the scratch variable for every step, min, max and suggested value.
		// Each writeParameterValue assignment is consumed by the very next emitted call.
		Map<OMParameter, String> displayNames = ModelCodegenUtils.getUniqueParameterNames(experiment);
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> e : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = e.getKey();
			OptimizationExperimentParamValue val = e.getValue();
			if(key.isExcludeFromBuild())
				continue;
			// The labeled block lets binary variables (case 4) skip the min/max settings and still
			// reach the addVariable call after it. Types matched by default use continue and are
			// not added at all. Case 1 gets no step but does get min and max. Cases 2, 3 and 5
			// need a step.
			bounds:
			{
				switch (optimizationParamTypeSwitchTable()[val.getType().ordinal()])
				{
					case 1:
						break;
					case 2:
					case 3:
					case 5:
						if (!ModelUtilities.isEmpty(val.getStep()))
						{
							jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getStep(), convVarName, 2, genericHolder);
							c.append(stepSettingStart);
							c.append(key.getName());
							c.append(", ");
							c.append(convVarName);
							c.append(");");
							break;
						}
						c.append(missingStepStart);
						c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.STEP_NAME, key.getName()));
						c.append("\" );");
						break;
					case 4:
						break bounds;
					default:
						continue;
				}
				if (!ModelUtilities.isEmpty(val.getMin()))
				{
					jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getMin(), convVarName, 2, genericHolder);
					c.append(minSettingStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(");");
				}
				else
				{
					c.append(missingMinStart);
					c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MIN_NAME, key.getName()));
					c.append("\" );");
				}
				if (!ModelUtilities.isEmpty(val.getMax()))
				{
					jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getMax(), convVarName, 2, genericHolder);
					c.append(maxSettingStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(");");
				}
				else
				{
					c.append(missingMaxStart);
					c.append(String.format(CodegenMessages.MISSING_VALUE_FORMAT, CodegenMessages.MAX_NAME, key.getName()));
					c.append("\" );");
				}
			}
			c.append(addVariableStart);
			c.append(key.getName());
			c.append(", \"");
			c.append(displayNames.get(key));
			c.append(addVariableNameEnd);
			c.append(key.getName());
			c.append(" );");
		}
		
		//Suggested values
		boolean hasSuggested = false;
		// The suggested solution is added only if at least one variable has a suggestion and none
		// of cases 1, 2, 3 or 5 lacks one. A single binary variable (case 4) therefore disables
		// it. Types matched by default affect neither flag.
		boolean allSuggested = true;
		for (Map.Entry<Parameter, OptimizationExperimentParamValue> par : experiment.getParameterValuesStore().getParametersAndValues().entrySet())
		{
			Parameter key = par.getKey();
			OptimizationExperimentParamValue val = par.getValue();
			if(key.isExcludeFromBuild())
				continue;
			switch (optimizationParamTypeSwitchTable()[val.getType().ordinal()])
			{
			case 1:
			case 2:
			case 3:
			case 5:
				if (!ModelUtilities.isEmpty(val.getSuggestedValue()))
				{
					jumpman.appendParameterInit(experiment, null, experiment.getActiveObjectClass(), key, val.getSuggestedValue(), convVarName, 2, genericHolder);
					c.append(suggestedValueStart);
					c.append(key.getName());
					c.append(", ");
					c.append(convVarName);
					c.append(" );");
					hasSuggested = true;
				}
				else
					allSuggested = false;
				break;
			case 4:
				allSuggested = false;
				break;
			default:
				break;
			}
		}
		if (hasSuggested && allSuggested)
			c.append(suggestedSolutionAdd);
		c.append(parameterSettingsEnd);

		if (!constraints.isEmpty())
		{
			c.append(constraintsCommentStart);
			c.append(CodegenMessages.CONSTRAINTS_SECTION);
			c.append(constraintsCommentEnd);
			// Constraint numbering starts at 1 and advances for every constraint, including ones
			// checked in code. Requirement numbering starts at 0 (previousIndex).
			int index = 1;
			boolean hasNonlinear = false;
			List<String> variables = ModelCodegenUtils.getVariableNames(displayNames);
			for (Constraint es: constraints)
			{
				// Generation mode 0 checks each constraint as plain Java code. The other mode
				// hands constraints to the optimizer objects.
				if(experiment.getGenerationMode() == 0)
				{
					c.append(constraintCheckStart);
					dug.beginPlace(experiment, experiment.formatPropertyNameForConstraint(es));
					c.append(constraintExpressionStart);
					c.append(es.getExpression());
					c.append(" ");
					dug.endPlace();
					c.append(constraintCheckEnd);
				}
				else
				{
					// A null result means the expression is not linear in the optimization
					// parameters. It is then passed on as a formatted string, and the note about
					// nonlinear constraints is appended once after the loop.
					final LinearConstraint linearConstraint = LinearConstraint.create(experiment.getParameterValuesStore().getParametersAndValues().keySet(), es);
					if(linearConstraint != null)
					{
						c.append(linearConstraintStart);
						c.append(linearConstraint.getType().getOptQuestType());
						c.append(" _constraint");
						c.append(index);
						c.append(" = new ");
						c.append(linearConstraint.getType().getOptQuestType());
						c.append(linearConstraintArgsStart);
						c.append(index);
						c.append(", ");
						c.append(CommonCodegenUtils.prepareDoubleForCodegen(linearConstraint.getBound()));
						c.append(" );");
						for (final LinearConstraint.LinearTerm coeff: linearConstraint.getTerms())
						{
							c.append(linearConstraintTermStart);
							c.append(index);
							c.append(", _oqvar_");
							c.append(coeff.getParameter().getName());
							c.append(", ");
							c.append(CommonCodegenUtils.prepareDoubleForCodegen(coeff.getCoefficient()));
							c.append(" );");
						}
					}
					else {
						hasNonlinear = true;
						c.append(nonlinearConstraintStart);
						c.append(index);
						c.append(nonlinearConstraintArgsStart);
						c.append(index);
						c.append(", \"");
						c.append(ModelCodegenUtils.formatConstraint(es.format(), variables));
						c.append("\" );");
					}
					c.append(constraintAddStart);
					c.append(index);
					c.append(constraintAddEnd);
				}
				index++;
			}
			if (hasNonlinear)
				c.append(nonlinearConstraintsNote);
		}

		if (!requirements.isEmpty())
		{
			c.append(requirementsSetupCommentStart);
			c.append(CodegenMessages.REQUIREMENTS_SECTION);
			c.append(requirementsSetupCommentEnd);
			ListIterator<Requirement> it2 = requirements.listIterator();
			while (it2.hasNext()) {
				final Requirement r = it2.next();
				switch (requirementTypeSwitchTable()[r.getType().ordinal()])
				{
				case 1:
					c.append(requirementUpperBoundStart);
					c.append(it2.previousIndex());
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(r.getBound()));
					c.append(" );");
					break;
				case 2:
					c.append(requirementLowerBoundStart);
					c.append(it2.previousIndex());
					c.append(", ");
					c.append(CommonCodegenUtils.prepareDoubleForCodegen(r.getBound()));
					c.append(" );");
					break;
				default:
					break;
				}
				c.append(requirementAddStart);
				c.append(it2.previousIndex());
				c.append(" );");
			}
			c.append(requirementsSetupEnd);
		}

		c.append(replicationsCommentStart);
		c.append(CodegenMessages.REPLICATIONS_SECTION);
		ReplicationProperties rep = experiment.getReplicationProperties();
		c.append(useReplicationsStart);
		c.append(rep.isUseReplication());
		c.append(" );");
		// A fixed replication count uses replications per iteration. Otherwise the minimum,
		// maximum, confidence level and error percent are passed.
		if (rep.isUseReplication())
		{
			if (rep.isFixedReplicationsNumber())
			{
				c.append(fixedReplicationsStart);
				c.append(rep.getReplicationPerIteration());
				c.append(" );");
			}
			else
			{
				c.append(variableReplicationsStart);
				c.append(rep.getMinimumReplication());
				c.append(", ");
				c.append(rep.getMaximumReplication());
				c.append(", ");
				c.append(rep.getConfidenceLevel().getEngineConstant());
				c.append(", ");
				c.append(CommonCodegenUtils.prepareDoubleForCodegen(rep.getErrorPercent()));
				c.append(" );");
			}
		}
		c.append(setupOptimizationMethodEnd);
		c.append(classEnd);

		return c.toString();
	}
    private static int[] queryMappingTypeOrdinals;
    private static int[] textFileTypeOrdinals;
    private static int[] randomNumberGenerationTypeOrdinals;
    private static int[] optimizationParamTypeOrdinals;
    private static int[] objectiveOrdinals;
    private static int[] requirementTypeOrdinals;

    /**
     * Builds the table on first use and reuses it afterwards. Slots left at 0 mark constants with
     * no case number, because 0 is never assigned here.
     */
    static int[] databaseTypeSwitchTable() {
        int[] cached = CodeTemplates2.databaseTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // Sized from the enum as loaded at run time, so the ordinal of any constant indexes within
        // bounds, including constants added later that get no number.
        int[] table = new int[DatabaseTypeEnum.values().length];
        try {
            table[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[DatabaseTypeEnum.OTHER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Stored without locking. Concurrent first calls may each build a table, but every build
        // fills in the same numbers, so whichever store lands last is the one reused.
        CodeTemplates2.databaseTypeOrdinals = table;
        return table;
    }

    static int[] queryMappingTypeSwitchTable() {
        int[] cached = CodeTemplates2.queryMappingTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[QueryMappingTypeEnum.values().length];
        try {
            table[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.queryMappingTypeOrdinals = table;
        return table;
    }

    static int[] textFileTypeSwitchTable() {
        int[] cached = CodeTemplates2.textFileTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[TextFileTypeEnum.values().length];
        try {
            table[TextFileTypeEnum.FILE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[TextFileTypeEnum.URL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.textFileTypeOrdinals = table;
        return table;
    }

    static int[] customDistributionTypeSwitchTable() {
        int[] cached = CodeTemplates2.customDistributionTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CustomDistributionTypeEnum.values().length];
        try {
            table[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.customDistributionTypeOrdinals = table;
        return table;
    }

    static int[] customDistributionDefinitionTypeSwitchTable() {
        int[] cached = CodeTemplates2.customDistributionDefinitionTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CustomDistributionDefinitionTypeEnum.values().length];
        try {
            table[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.customDistributionDefinitionTypeOrdinals = table;
        return table;
    }

    /**
     * The numbers follow the case order, not the order of the statements:
     * BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR gets 1 although it is filled second.
     */
    static int[] insertionPointSwitchTable() {
        int[] cached = CodeTemplates2.insertionPointOrdinals;
        if (cached != null) {
            return cached;
        }
        int[] table = new int[CodePlacement.values().length];
        try {
            table[CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[CodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.insertionPointOrdinals = table;
        return table;
    }

    static int[] randomNumberGenerationTypeSwitchTable() {
        int[] cached = CodeTemplates2.randomNumberGenerationTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // randomSeed is 1, fixedSeed 2 and customGenerator 3, the reverse of the order these lines
        // are written in.
        int[] table = new int[RandomNumberGenerationType.values().length];
        try {
            table[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            table[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.randomNumberGenerationTypeOrdinals = table;
        return table;
    }

    static int[] optimizationParamTypeSwitchTable() {
        int[] cached = CodeTemplates2.optimizationParamTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // Each of the six constants gets a distinct number from 1 to 6. Reusing a number would
        // make two constants take the same branch.
        int[] table = new int[OptimizationParamTypeEnum.values().length];
        try {
            table[OptimizationParamTypeEnum.BOOLEAN.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.CONTINUOUS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.DESIGN.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.DISCRETE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.FIXED.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            table[OptimizationParamTypeEnum.INTEGER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.optimizationParamTypeOrdinals = table;
        return table;
    }

    static int[] objectiveSwitchTable() {
        int[] cached = CodeTemplates2.objectiveOrdinals;
        if (cached != null) {
            return cached;
        }
        // MINIMIZE is 1 and MAXIMIZE is 2. Swapping them would swap the branches chosen for the
        // two objectives.
        int[] table = new int[ObjectiveEnum.values().length];
        try {
            table[ObjectiveEnum.MAXIMIZE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            table[ObjectiveEnum.MINIMIZE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.objectiveOrdinals = table;
        return table;
    }

    static int[] requirementTypeSwitchTable() {
        int[] cached = CodeTemplates2.requirementTypeOrdinals;
        if (cached != null) {
            return cached;
        }
        // LESS_OR_EQUAL is 1 and MORE_OR_EQUAL is 2. Any other constant keeps 0 and matches
        // neither.
        int[] table = new int[RequirementTypeEnum.values().length];
        try {
            table[RequirementTypeEnum.LESS_OR_EQUAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[RequirementTypeEnum.MORE_OR_EQUAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        CodeTemplates2.requirementTypeOrdinals = table;
        return table;
    }
}
