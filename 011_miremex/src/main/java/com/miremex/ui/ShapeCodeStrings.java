package com.miremex.ui;

import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.codegen.markup.ISourceMarker;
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
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperimentPresentationProperties;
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
import com.miremex.objectmodel.elements.graphical.shapes.ShapeDrawModeEnum;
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
 * Text fragments concatenated, in the order declared, into generated Java source. Every fragment
 * that contains a break uses lineSeparator, so the output uses one consistent line ending.
 */
/**
 * String pieces of generated Java source, joined by the generator in a fixed order. Many pieces
 * open a statement and the next piece closes it, so each pair must be emitted together with the
 * caller's text between them.
 */
/**
 * Holds the constant fragments of generated Java source. Generation code joins them with model
 * values in between. Every line break comes from the one per-instance lineSeparator, so a single
 * output uses one line ending throughout.
 */
/**
 * Builds the Java source of a simulation experiment class as one string. The fragment fields hold
 * recurring pieces of generated text, each already containing the line separator.
 */
public class ShapeCodeStrings extends CodeGeneratorBase
{
  /**
   * This must stay above every field that uses lineSeparator, because Java runs field initializers
   * in declaration order. It is read once, while the object is built, so changing
   * lineSeparatorOverride afterwards changes none of the strings here.
   */
	/**
	 * Instance field initializers run top to bottom, and Java rejects a forward reference by
	 * simple name in an initializer. This field must therefore stay above every fragment built
	 * from it. It is read once per instance, so changing lineSeparatorOverride after construction
	 * does not change the fragments. If the override is null and the line.separator property is
	 * absent, concatenation inserts the text "null" wherever a break belongs.
	 */
  // Uses the configured separator when one is set, otherwise the platform default
	/**
	 * Field initializers run in declaration order, and every fragment below concatenates this
	 * value. It must therefore stay declared above all of them. A null override falls back to the
	 * system property, so createWithLineSeparator(null) gives the same result as a plain
	 * constructor.
	 */
    /**
     * The static override must be set before an instance is constructed. All the fragment fields
     * below copy lineSeparator during construction, so changing the override later does not affect
     * an existing instance.
     */
  public final String lineSeparator = lineSeparatorOverride != null ? lineSeparatorOverride : System.getProperties().getProperty( "line.separator" );
    /**
     * Protected and final, so subclasses can read this single space but never reassign it.
     */
  protected final String space = " ";
  /**
   * The separator comes before the semicolon, so the semicolon starts a new line of the generated
   * code.
   */
  protected final String semicolonNewline = lineSeparator + ";";
  protected final String updateValuesStart = lineSeparator + "    updateValues[ ";
  protected final String indexSeparator = " ][ ";
  protected final String indexAssignment = " ] = ";
  protected final String semicolonBreak = lineSeparator + ";";
  protected final String closeBraceLine = lineSeparator + "  }";
  protected final String lineBreak2 = lineSeparator;
  protected final String commentLine = lineSeparator + "  // ";
  protected final String textFileDeclStart = lineSeparator + "  public TextFile ";
  /**
   * Text written after this piece lands inside a Java string literal until the next quote. Any
   * quote or backslash in that text has to be escaped before insertion, or the generated source
   * will not compile.
   */
  protected final String textFileNewArgs = " = new TextFile( this, \"";
  protected final String textFileNameSep = "\", ";
  protected final String textFileUrlSep = ", \"";
  protected final String quote = "\"";
  protected final String createUrlCall = "createURL_xjal(\"";
  protected final String closeParen = "\")";
  protected final String commaSpace = ", ";
  protected final String nullLiteral2 = "null";
  protected final String quoteOpen = "\"";
  protected final String quoteClose2 = "\"";
  protected final String argSeparator = ", ";
  protected final String closeStatement = " );";
  protected final String lineBreakSecond = lineSeparator;
  protected final String commentLine2 = lineSeparator + "  // ";
  protected final String excelFileDeclStart = lineSeparator + "  public ExcelFile ";
  protected final String excelFileNewArgs = " = new ExcelFile( ";
  /**
   * The qualified form Owner.this passes the instance of the named enclosing class, and it still
   * works when the call sits inside nested code.
   */
  protected final String excelOwnerSep = ".this, \"";
  protected final String excelNameSep = "\", \"";
  protected final String excelUrlSep = "\", ";
  protected final String excelClose = " );";
  protected final String lineBreakThird = lineSeparator;
  protected final String indentTwo = lineSeparator + "  ";
  protected final String elementDescriptorsDecl = lineSeparator + "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
  /**
   * This closes the createElementDescriptors( call opened by elementDescriptorsDecl, with the
   * class name written between the two. For a class Foo the result is createElementDescriptors(
   * Foo.class ); and the next line is left indented.
   */
  protected final String classEndIndent = ".class );" +  lineSeparator + "  ";
  protected final String indentThree2 = lineSeparator + "  ";
  protected final String getElementDescriptorsMethod = lineSeparator + "  @Override" + lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" + lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
  protected final String commentLine3 = lineSeparator + "  // ";
  protected final String indentFour = lineSeparator + "  ";
  protected final String space2 = " ";
  protected final String staticKeyword = "static ";
  protected final String finalKeyword = "final ";
  protected final String transientKeyword = "transient ";
  protected final String lineBreak22 = lineSeparator;
  protected final String space3 = " ";
  protected final String lineBreak3 = lineSeparator;
  protected final String objectTypeName = "Object";
  protected final String space4 = " ";
  protected final String assignOp = " = ";
  protected final String lineBreak4 = lineSeparator;
  protected final String space5 = " ";
  protected final String semicolon5 = ";";
  protected final String assignOp2 = " = ";
  protected final String semicolonComment = "; // ";
  protected final String semicolon22 = ";";
  protected final String lineBreak5 = lineSeparator;
  protected final String commentLine4 = lineSeparator + "  // ";
  protected final String indentFive = lineSeparator + "  ";
  protected final String space6 = " ";
  protected final String staticKeyword2 = "static ";
  protected final String lineBreak6 = lineSeparator;
  protected final String space7 = " ";
  protected final String genericOpen = "<";
  protected final String lineBreak7 = lineSeparator;
  protected final String space8 = " ";
  protected final String commaSpace2 = ", ";
  protected final String lineBreak8 = lineSeparator;
  protected final String space9 = " ";
  protected final String objectTypeName2 = "Object";
  protected final String genericClose2 = ">";
  protected final String space10 = " ";
  protected final String newInstanceAssign2 = " = new ";
  protected final String constructorEnd = "();";
  protected final String lineBreak9 = lineSeparator;
  protected final String commentLine5 = lineSeparator + "  // ";
  protected final String lineBreak10 = lineSeparator;
  protected final String indentSix2 = lineSeparator + "  ";
  protected final String space11 = " ";
  protected final String staticKeyword3 = "static ";
  protected final String lineBreak11 = lineSeparator;
  protected final String space12 = " ";
  protected final String lineBreak12 = lineSeparator;
  protected final String voidType = "void";
  protected final String space13 = " ";
  protected final String paramOpen = "( ";
  protected final String paramClose = " ) { ";
  protected final String lineBreak13 = lineSeparator;
  protected final String lineBreak14 = lineSeparator;
  protected final String space14 = " ";
  protected final String closeBraceIndent3 = lineSeparator + "  }";
  protected final String commentLine6 = lineSeparator + "  // ";
  protected final String lineBreak15 = lineSeparator;
  protected final String indentSeven = lineSeparator + "  ";
  /**
   * With a name such as tf, these pieces give private final static double[] _tf_Arguments_xjal =
   * _tf_Arguments_xjal(); Java lets a field and a static method share a name, so the field is
   * filled from the method of the same name.
   */
  protected final String argsFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String argsAssign = "_Arguments_xjal = _";
  protected final String argsCall = "_Arguments_xjal();";
  protected final String indentEight = lineSeparator + "  ";
  protected final String argsFieldDecl2 = lineSeparator + "  private final static double[] _";
  /**
   * The generated method becomes return new double[] { a, b, c }; with commaSpace3 between the
   * numbers and arrayEnd closing both the statement and the method.
   */
  protected final String argsMethodStart = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace3 = ", ";
  protected final String arrayEnd = " };" + lineSeparator + "  }";
  protected final String indentNine = lineSeparator + "  ";
  protected final String valuesFieldDecl = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign = "_Values_xjal = _";
  protected final String valuesCall = "_Values_xjal();";
  protected final String indentTen = lineSeparator + "  ";
  protected final String valuesFieldDecl2 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace4 = ", ";
  protected final String arrayEnd2 = " };" + lineSeparator + "  }";
  /**
   * The two leading separators leave a blank line before the javadoc. javadocEnd then puts the
   * following declaration on its own indented line.
   */
  protected final String javadocStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd = lineSeparator + "   */" + lineSeparator + "  ";
  protected final String space15 = " ";
  protected final String staticKeyword4 = "static ";
  protected final String tableFunctionFinal = "final TableFunction ";
  /**
   * For a function named tf, the constructor call starts as new TableFunction( _tf_Arguments_xjal,
   * _tf_Values_xjal, and reuses the static arrays declared by the pieces above.
   */
  protected final String tableFunctionNew = " = new TableFunction( _";
  protected final String argsRef = "_Arguments_xjal, _";
  protected final String valuesRef = "_Values_xjal, ";
  protected final String indentEleven = lineSeparator + "       ";
  protected final String commaSpace5 = ", ";
  protected final String commaSpace6 = ", ";
  protected final String comma = ",";
  protected final String indentTwelve = lineSeparator + "       ";
  protected final String closeParenStmt = " );";
  protected final String tableFunctionType = "TableFunction ";
  protected final String semicolon3 = ";";
  protected final String indentThirteen = lineSeparator + "  ";
  protected final String indentFourteen = lineSeparator + "  ";
  protected final String space16 = " ";
  protected final String staticKeyword5 = "static ";
  protected final String finalDouble = "final double ";
  /**
   * The generated method takes a double and forwards it, producing NAME( double x ) { return
   * TABLE.get( x ); }.
   */
  protected final String doubleLambdaHead = "( double x ) { return ";
  protected final String doubleLambdaTail = ".get( x ); }";
  protected final String commentLine7 = lineSeparator + "  // ";
  protected final String indentFifteen = lineSeparator + "  ";
  protected final String argsFieldDecl3 = lineSeparator + "  private final static double[] _";
  protected final String argsAssign2 = "_Arguments_xjal = _";
  protected final String argsCall2 = "_Arguments_xjal();";
  protected final String indentSixteen = lineSeparator + "  ";
  protected final String argsFieldDecl4 = lineSeparator + "  private final static double[] _";
  protected final String argsMethodStart2 = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace7 = ", ";
  protected final String arrayEnd3 = " };" + lineSeparator + "  }";
  protected final String indentSeventeen = lineSeparator + "  ";
  protected final String valuesFieldDecl3 = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign22 = "_Values_xjal = _";
  protected final String valuesCall2 = "_Values_xjal();";
  protected final String indentEighteen = lineSeparator + "  ";
  protected final String valuesFieldDecl4 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart2 = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace8 = ", ";
  protected final String arrayEnd4 = " };" + lineSeparator + "  }";
  protected final String indentNineteen = lineSeparator + "  ";
  protected final String staticArrayFieldDecl = lineSeparator + "  private final static ";
  protected final String arrayBracketUnderscore = "[] _";
  protected final String valuesAssign3 = "_Values_xjal = _";
  protected final String valuesCall3 = "_Values_xjal();";
  protected final String indentTwenty = lineSeparator + "  ";
  protected final String staticArrayFieldDecl2 = lineSeparator + "  private final static ";
  protected final String arrayBracket2 = "[] _";
  /**
   * The element type is written between "new " and "[] { ", so this array can hold any type,
   * unlike the double[] forms above.
   */
  protected final String valuesMethodStart3 = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayOpen = "[] { ";
  protected final String commaSpace9 = ", ";
  protected final String commaSpace10 = ", ";
  protected final String arrayEnd5 = " };" + lineSeparator + "  }";
  /**
   * The generated instance initializer wraps its throw in if (true) because Java rejects an
   * initializer block that cannot complete normally. With the wrapper the generated class still
   * compiles, and the error is raised only when an instance is created.
   */
  protected final String customDistError = lineSeparator + "  {" + lineSeparator + "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String customDistErrorEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";
  protected final String indentTwentyOne = lineSeparator + "  ";
  protected final String staticArrayFieldDecl3 = lineSeparator + "  private final static ";
  protected final String arrayBracket3 = "[] _";
  protected final String argsAssign3 = "_Arguments_xjal = _";
  protected final String argsCall3 = "_Arguments_xjal();";
  protected final String indentTwentyTwo = lineSeparator + "  ";
  protected final String staticArrayFieldDecl4 = lineSeparator + "  private final static ";
  protected final String arrayBracket4 = "[] _";
  protected final String argsMethodStart3 = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayOpen2 = "[] { ";
  protected final String dot4 = ".";
  protected final String commaSpace11 = ", ";
  protected final String arrayEnd6 = " };" + lineSeparator + "  }";
  protected final String indentTwentyThree = lineSeparator + "  ";
  protected final String valuesFieldDecl5 = lineSeparator + "  private final static double[] _";
  protected final String valuesAssign4 = "_Values_xjal = _";
  protected final String valuesCall4 = "_Values_xjal();";
  protected final String indentTwentyFour = lineSeparator + "  ";
  protected final String valuesFieldDecl6 = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodStart4 = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSpace12 = ", ";
  protected final String arrayEnd7 = " };" + lineSeparator + "  }";
  protected final String javadocStart2 = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd2 = lineSeparator + "   */";
  protected final String publicMethodStart6 = lineSeparator + "  public ";
  protected final String space17 = " ";
  protected final String newAssign = " = new ";
  protected final String parenOpen = "( ";
  protected final String underscore3 = "_";
  protected final String argsRef2 = "_Arguments_xjal, _";
  protected final String valuesName = "_Values_xjal";
  protected final String underscore4 = "_";
  protected final String argsRef3 = "_Arguments_xjal, _";
  protected final String valuesRef2 = "_Values_xjal, ";
  protected final String underscore32 = "_";
  protected final String valuesName2 = "_Values_xjal";
  protected final String closeParenStmt2 = " );";
  protected final String publicMethodStart2 = lineSeparator + "  public ";
  protected final String space18 = " ";
  protected final String semicolon42 = ";";
  protected final String lineBreak16 = lineSeparator;
  protected final String publicMethodStart3 = lineSeparator + "  public ";
  protected final String space19 = " ";
  protected final String getterBody = "() { return ";
  protected final String dot2 = ".";
  protected final String parenOpen2 = "(";
  protected final String getterEnd = "); }";
  protected final String publicStaticMethodStart = lineSeparator + "  public static ";
  protected final String space20 = " ";
  protected final String randomMethodBody = "( Random rng ) { return ";
  protected final String dot3 = ".";
  protected final String randomCallEnd = "( rng ); }";
  protected final String lineBreak17 = lineSeparator;
  protected final String publicMethodStart4 = lineSeparator + "  public ";
  protected final String space21 = " ";
  protected final String newAssign2 = " = new ";
  /**
   * The generated constructor call passes this as its first argument, and the arguments start on a
   * new line indented four spaces.
   */
  protected final String innerNewArgs = "(" + lineSeparator + "    this, ";
  protected final String commaSpace13 = ", ";
  protected final String commaSpace14 = ", ";
  protected final String commaSpace15 = ", ";
  protected final String commaSpace16 = ", ";
  protected final String commaSpace17 = ", ";
  protected final String argsRef4 = ", _";
  protected final String startsCall = "_Starts_xjal(), ";
  protected final String underscore4b = "_";
  protected final String endsCall = "_Ends_xjal()";
  protected final String nullLiteral22 = "null";
  protected final String argsRef5 = ", _";
  protected final String valuesCall5 = "_Values_xjal(), false, ";
  protected final String nullLiteral3 = "null";
  protected final String underscore5 = "_";
  protected final String exceptionsCall = "_ExceptionsAnnually_xjal()";
  protected final String commaSpace18 = ", ";
  protected final String trueLiteral = "true, ";
  protected final String commaSpace19 = ", ";
  protected final String closeParenStmt3 = " );";
  protected final String publicMethodStart5 = lineSeparator + "  public ";
  protected final String space22 = " ";
  protected final String getValueBody = "() {" + lineSeparator + "    return ";
  protected final String getValueEnd = ".getValue();" + lineSeparator + "  }";
  protected final String publicDoubleMethod = lineSeparator + "  public Double ";
  protected final String parenOpen3 = "( ";
  /**
   * The parameter type is written before " _units", so the generated method takes a units argument
   * and passes it on to getValue( _units ).
   */
  protected final String unitsParamBody = " _units ) {" + lineSeparator + "    return ";
  protected final String getValueUnitsEnd = ".getValue( _units );" + lineSeparator + "  }";
  protected final String indentTwentyFive = lineSeparator + "  ";
  protected final String startsFieldDecl = lineSeparator + "  private static long[] _";
  protected final String startsMethodStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
  /**
   * The L suffix makes each element a long literal, so values outside the int range still compile.
   * If every element is followed by "L, ", the comma left before "};" is still valid Java, because
   * array initializers allow a trailing comma.
   */
  protected final String longLiteral = "L, ";
  protected final String commaSpace20 = ", ";
  protected final String arrayEnd8 = "};" + lineSeparator + "  }";
  protected final String indentTwentySix = lineSeparator + "  ";
  protected final String endsFieldDecl = lineSeparator + "  private static long[] _";
  protected final String endsMethodStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
  protected final String longLiteral2 = "L, ";
  protected final String commaSpace21 = ", ";
  protected final String arrayEnd9 = "};" + lineSeparator + "  }";
  protected final String indentTwentySeven = lineSeparator + "  ";
  protected final String objectsFieldDecl = lineSeparator + "  private static Object[] _";
  protected final String valuesMethodStartObj = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
  protected final String commaSpace22 = ", ";
  protected final String commaSpace23 = ", ";
  protected final String arrayEnd10 = "};" + lineSeparator + "  }";
  protected final String indentTwentyEight = lineSeparator + "  ";
  protected final String exceptionsFieldDecl = lineSeparator + "  private static boolean[] _";
  protected final String exceptionsMethodStart = "_ExceptionsAnnually_xjal() {" + lineSeparator + "    return new boolean[] { ";
  protected final String commaSpace24 = ", ";
  protected final String arrayEnd11 = "};" + lineSeparator + "  }";
  protected final String lineBreak18 = lineSeparator;
  protected final String commentLine8 = lineSeparator + "  // ";
  protected final String javadocStart3 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocLine = lineSeparator + "   * ";
  protected final String javadocEnd3 = lineSeparator + "   */";
  protected final String indentTwentyNine = lineSeparator + "  ";
  protected final String dataSetsDecl = lineSeparator + "  public DataSet[] _ds_";
  protected final String dataSetsInit = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetsNew = " = new DataSet[ ";
  protected final String dataSetsLoop = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * The copy into the final local _idx is needed because the anonymous DataUpdater_xjal can
   * capture only final or effectively final locals, and the loop counter _i changes on every pass.
   */
  protected final String dataSetsLoopBody = ".length; _i++) {" + lineSeparator + "      final int _idx = _i;" + lineSeparator + "      _ds_";
  protected final String dataSetAssign = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN is unequal to every value, so the first update always
   * adds a point. After that, a second update at the same time() is skipped, so each data set gets
   * at most one point per model time.
   */
  protected final String dataSetUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "        double _lastUpdateTime = Double.NaN;" + lineSeparator + "        @Override" + lineSeparator + "        public void update( DataSet _d ) {" + lineSeparator + "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "          _d.add( time(), ";
  /**
   * Inside the anonymous updater a plain this means the updater. The owning class name is written
   * before ".this." so the generated code reaches the member of the enclosing object.
   */
  protected final String ownerThis = ".this.";
  protected final String dataSetUpdaterEnd = ".getData()[ _idx ] );" + lineSeparator + "          _lastUpdateTime = time();" + lineSeparator + "        }";
  protected final String dataSetsLoopEnd = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";
  protected final String javadocStart4 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd4 = lineSeparator + "   */";
  protected final String indentThirty = lineSeparator + "  ";
  protected final String dataSetDecl3 = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetNew = " = new DataSet( ";
  /**
   * This uses the same once-per-time guard as the array form. The data expression is written
   * between "_d.add( time(), " and dataSetUpdaterEnd2.
   */
  protected final String dataSetUpdaterStart2 = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateTime = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator + "      _d.add( time(), ";
  protected final String ownerThis2 = ".this.";
  protected final String dataSetUpdaterEnd2 = " );" + lineSeparator + "      _lastUpdateTime = time();" + lineSeparator + "    }";
  protected final String dataSetEnd = lineSeparator + "  } );";
  protected final String indentThirtyOne = lineSeparator + "  ";
  protected final String dataSetDecl2 = lineSeparator + "  public DataSet ";
  protected final String dataSetNew2 = " = new DataSet( ";
  /**
   * _lastUpdateX starts as NaN, so the first update is always recorded. The inserted X expression
   * is compared with it, and a point is added only when X differs from the X of the last added
   * point.
   */
  protected final String xyUpdaterStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( DataSet _d ) {" + lineSeparator + "      if ( ";
  protected final String xyUpdaterCondition = " == _lastUpdateX ) { return; }";
  protected final String xyAddStart = lineSeparator + "      _d.add( ";
  protected final String underscore6 = "_";
  protected final String xValueCall2 = "_XValue()";
  protected final String commaUnderscore = ", _";
  protected final String yValueAssign = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String xyUpdaterEnd = ";" + lineSeparator + "    }";
  protected final String dataSetEnd2 = lineSeparator + "  } );";
  protected final String javadocStart5 = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEnd5 = "</i>" + lineSeparator + "   */";
  protected final String indentThirtyTwo = lineSeparator + "  ";
		 
		 /**
		  * A generated X getter reads as "private double _" + name + "_XValue() {", then "return "
		  * and the expression, closed by doubleGetterEnd.
		  */
		 protected final String privateDoubleXDecl = lineSeparator + "  private double _";
		 protected final String xValueGetterStart = "_XValue() {" + lineSeparator + "    return ";
		 protected final String lineBreak = lineSeparator;
		 protected final String spaceSep = " ";
		 /**
		  * Puts the semicolon on its own line after the user expression, so an expression ending
		  * in a // comment still compiles. Example output: "return a + b // note", then ";" on the
		  * next line.
		  */
		 protected final String doubleGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String docCommentStart = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docCommentEnd = "</i>" + lineSeparator + "   */";
		 
		 protected final String indentLine = lineSeparator + "  ";
		 protected final String privateDoubleYDecl = lineSeparator + "  private double _";
		 protected final String yValueGetterStart = "_YValue() {" + lineSeparator + "    return ";
		 protected final String newlineAfterY = lineSeparator;
		 protected final String spaceAfterY = " ";
		 /**
		  * Same as doubleGetterEnd, plus a trailing line break.
		  */
		 protected final String getterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
		 protected final String dataSetDecl = lineSeparator + "  public DataSet ";
		 protected final String dataSetInit = " = new DataSet( ";
		 
		 protected final String statsDiscreteDecl = lineSeparator + "  public StatisticsDiscrete ";
		 protected final String statsDiscreteInit = " = new StatisticsDiscrete(";
		 protected final String statsContinuousDecl = lineSeparator + "  public StatisticsContinuous ";
		 protected final String statsContinuousInit = " = new StatisticsContinuous(";
		 
		 /**
		  * Opens an anonymous updater whose last seen X starts as NaN. NaN == x is false for every
		  * x, so the first update always adds. Later updates add only when X differs from the
		  * previous call. If X itself is NaN, the check never skips.
		  */
		 protected final String dataUpdaterHeader = " new DataUpdater_xjal() {" + lineSeparator +
		 	"    double _lastUpdateX = Double.NaN;" + lineSeparator +
		 	"    @Override" + lineSeparator +
		 	"    public void update( ";
		 protected final String updaterCondStart = " _d ) {" + lineSeparator + "      if ( ";
		 /**
		  * Together with valueCallSuffix, this builds _d.add( _name_Value(). timeArgument may
		  * follow as a second argument before updaterAssignLast closes the call.
		  */
		 protected final String updaterAddStart = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
		 protected final String valueCallSuffix = "_Value()";
		 protected final String timeArgument = ", time()";
		 protected final String updaterAssignLast = " );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String updaterEnd = ";" + lineSeparator + "    }";
		 /**
		  * Closes the anonymous updater and its constructor call, then opens the doc comment of
		  * the next member.
		  */
		 protected final String updaterCloseDoc = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 
		 protected final String docEndTagB = "</i>" + lineSeparator + "   */";
		 protected final String indentLine2 = lineSeparator + "  ";
		 protected final String privateDoubleDecl2 = lineSeparator + "  private double _";
		 protected final String valueGetterBody = "_Value() {" + lineSeparator + "    return ";
		 protected final String newlineC = lineSeparator;
		 protected final String spaceC = " ";
		 protected final String getterCloseB = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSemi = ");";
		 protected final String indentLine3 = lineSeparator + "  ";
		 /**
		  * Static, so one array is shared by every instance of the generated class.
		  */
		 protected final String protectedDoubleArrayDecl = lineSeparator + "  protected static double[] _";
		 protected final String envelopesArrayInit = "_envelopes = new double[] {";
		 protected final String commaSep = ", ";
		 protected final String arrayInitEnd = "};";
		 
		 protected final String histogram2DDecl = lineSeparator + "  public Histogram2DData ";
		 protected final String histogram2DInit = " = new Histogram2DData( ";
		 protected final String commaSepB = ", ";
		 protected final String newlineD = lineSeparator;
		 protected final String spaceD = " ";
		 protected final String commaNewline = lineSeparator + ", ";
		 protected final String newlineE = lineSeparator;
		 protected final String spaceE = " ";
		 protected final String commaNewlineB = lineSeparator + ", ";
		 protected final String commaSepC = ", ";
		 protected final String newlineF = lineSeparator;
		 protected final String spaceF = " ";
		 protected final String commaNewlineC = lineSeparator + ", ";
		 protected final String newlineG = lineSeparator;
		 protected final String spaceG = " ";
		 protected final String commaNewlineD = lineSeparator + ", ";
		 protected final String underscore2 = "_";
		 /**
		  * "_" + name + this suffix matches the field declared by protectedDoubleArrayDecl and
		  * envelopesArrayInit. nullLiteral is the alternative text.
		  */
		 protected final String envelopesSuffix = "_envelopes";
		 protected final String nullLiteral = "null";
		 protected final String histogramSmartDecl = lineSeparator + "  public HistogramSmartData ";
		 protected final String histogramSmartInit = " = new HistogramSmartData( ";
		 protected final String commaSepD = ", ";
		 protected final String newlineH = lineSeparator;
		 protected final String spaceH = " ";
		 protected final String commaNewlineE = lineSeparator + ", ";
		 protected final String histogramSimpleDecl = lineSeparator + "  public HistogramSimpleData ";
		 protected final String histogramSimpleInit = " = new HistogramSimpleData( ";
		 protected final String commaSepE = ", ";
		 protected final String newlineI = lineSeparator;
		 protected final String spaceI = " ";
		 protected final String commaNewlineF = lineSeparator + ", ";
		 protected final String newlineJ = lineSeparator;
		 protected final String spaceJ = " ";
		 protected final String commaNewlineG = lineSeparator + ", ";
		 protected final String commaSepF = ", ";
		 protected final String commaSepG = ", ";
		 protected final String commaSepH = ", ";
		 /**
		  * The update parameter type is fixed to HistogramData. The leading comma attaches the
		  * updater as a further constructor argument.
		  */
		 protected final String histogramUpdaterHeader = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
		 protected final String histogramUpdaterAdd = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
		 protected final String histogramUpdaterAssign = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String histogramUpdaterEnd = ";" + lineSeparator + "    }";
		 protected final String histogramDocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 
		 protected final String histogramDocEnd = "</i>" + lineSeparator + "   */";
		 protected final String indentLine4 = lineSeparator + "  ";
		 protected final String privateDoubleDecl3 = lineSeparator + "  private double _";
		 protected final String valueGetterBody2 = "_Value() {" + lineSeparator + "    return ";
		 protected final String newlineK = lineSeparator;
		 protected final String spaceK = " ";
		 protected final String getterClose2 = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSpace2 = " );";
		 /**
		  * Unlike histogramUpdaterHeader, the DataUpdater parameter type is written between this
		  * fragment and updaterCondStartB.
		  */
		 protected final String updaterHeaderB = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
		 protected final String updaterCondStartB = " _d ) {" + lineSeparator + "      if ( ";
		 protected final String updaterAddStartB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
		 protected final String underscoreB = "_";
		 protected final String xValueCall = "_XValue()";
		 /**
		  * The literal 0 replaces the X getter call when no X getter is emitted. zeroLiteralY does
		  * the same for Y.
		  */
		 protected final String zeroLiteralX = "0";
		 protected final String commaSepI = ", ";
		 protected final String underscoreC = "_";
		 protected final String yValueCall = "_YValue()";
		 protected final String zeroLiteralY = "0";
		 protected final String updaterAssignLastB = " );" + lineSeparator + "      _lastUpdateX = ";
		 protected final String updaterEndB = ";" + lineSeparator + "    }";
		 /**
		  * This override sits inside the anonymous updater, before updaterCloseB ends it with "}
		  * );".
		  */
		 protected final String getDataXValueMethod = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
		 protected final String getterEndC = ";" + lineSeparator + "    }";
		 protected final String updaterCloseB = lineSeparator + "  } );";
		 protected final String docStartB = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndC = "</i>" + lineSeparator + "   */";
		 protected final String indentLine5 = lineSeparator + "  ";
		 protected final String privateDoubleDecl4 = lineSeparator + "  private double _";
		 protected final String xValueGetterBodyB = "_XValue() {" + lineSeparator + "    return ";
		 protected final String newlineL = lineSeparator;
		 protected final String spaceL = " ";
		 protected final String getterCloseD = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String docStartC = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndD = "</i>" + lineSeparator + "   */";
		 protected final String indentLine6 = lineSeparator + "  ";
		 protected final String privateDoubleDecl5 = lineSeparator + "  private double _";
		 protected final String yValueGetterBodyB = "_YValue() {" + lineSeparator + "    return ";
		 protected final String newlineM = lineSeparator;
		 protected final String spaceM = " ";
		 protected final String getterCloseE = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String closeParenSpaceB = " );";
		 protected final String indentLine7 = lineSeparator + "  ";
		 protected final String lineCommentStart = lineSeparator + "  // ";
		 protected final String viewAreaDecl = lineSeparator + "  public ViewArea ";
		 protected final String viewAreaInit = " = new ViewArea( this, ";
		 protected final String nullLiteralB = "null";
		 protected final String quoteChar = "\"";
		 protected final String quoteCharB = "\"";
		 protected final String commaSepJ = ", ";
		 protected final String commaSepK = ", ";
		 protected final String commaSepL = ", ";
		 protected final String commaSepM = ", ";
		 protected final String closeParenSpaceC = " );";
		 /**
		  * The origin view area is always at 0, 0. Its name is written between the square
		  * brackets.
		  */
		 protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
		 protected final String originViewAreaArgs = "]\", 0, 0, ";
		 protected final String commaSepN = ", ";
		 protected final String closeParenSpaceD = " );";
		 protected final String indentLine8 = lineSeparator + "  ";
		 /**
		  * Named view areas follow the pattern _ + name + _VA, with the display name written
		  * inside "[...]".
		  */
		 protected final String viewAreaDeclPrefix = lineSeparator + "  public ViewArea _";
		 protected final String viewAreaSuffixInit = "_VA = new ViewArea( this, \"[";
		 protected final String viewAreaArgClose = "]\", ";
		 protected final String commaSepO = ", ";
		 protected final String commaSepP = ", ";
		 protected final String commaSepQ = ", ";
		 protected final String closeParenSpaceE = " );";
		 protected final String overrideAnnotation2 = lineSeparator + "  @Override";
		 protected final String indentLine9 = lineSeparator + "  ";
		 /**
		  * Entries are put into the map only when _output is not null. The returned count is built
		  * either way, as this class's literal count plus the count from super.getViewAreas.
		  */
		 protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
		 protected final String outputPutStart = lineSeparator + "      _output.put( \"";
		 protected final String outputPutMid = "\", this.";
		 protected final String outputPutEnd = " );";
		 protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
		 protected final String outputPutMidB = "\", this.";
		 protected final String outputPutEndB = " );";
		 /**
		  * The text written between this and getViewAreasSuper must be an int expression, since it
		  * is added to the super call's result.
		  */
		 protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
		 protected final String getViewAreasSuper = " + super.getViewAreas( _output );" + lineSeparator + "  }";
		 protected final String indentLine10 = lineSeparator + "  ";
		 protected final String fontDecl = lineSeparator + "  protected static final Font _";
		 protected final String fontInit = "_Font = ";
		 protected final String fontCtorStart = "new Font(\"";
		 protected final String fontNameSep = "\", ";
		 protected final String commaSepR = ", ";
		 protected final String closeParenB = " )";
		 protected final String semicolon6 = ";";
		 protected final String indentLine11 = lineSeparator + "  ";
		 protected final String colorDecl = lineSeparator + "  protected static final Color ";
		 protected final String assignSpace2 = " = ";
		 protected final String semicolonB2 = ";";
		 protected final String colorDeclB = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceB = " = ";
		 protected final String semicolonC = ";";
		 protected final String colorDeclC = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceC = " = ";
		 protected final String semicolonD = ";";
		 protected final String colorDeclD = lineSeparator + "  protected static final Color ";
		 protected final String assignSpaceD = " = ";
		 protected final String semicolonE = ";";
		 /**
		  * Generic array creation is illegal in Java, so the initializer uses raw new Pair[]
		  * against the Pair<String, Color>[] type. The generated source compiles with an unchecked
		  * warning.
		  */
		 protected final String customColorsDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
		 protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
		 protected final String customColorPairStart = lineSeparator + "    new Pair<String, Color>( \"";
		 protected final String customColorPairSep = "\", ";
		 /**
		  * Every pair ends with a comma, including the last one. Java allows a trailing comma in
		  * an array initializer, so no special case is needed. An empty list still yields the
		  * valid "new Pair[] {" followed by "};".
		  */
		 protected final String customColorPairEnd = " ),";
		 protected final String customColorsClose = lineSeparator + "  };";
		 protected final String docStartD = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndE = "</i>" + lineSeparator + "   */";
		 protected final String indentLine12 = lineSeparator + "  ";
		 protected final String privateVoidDecl = lineSeparator + "  private void _";
		 protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( ";
		 protected final String shapeParam = " shape";
		 protected final String indexParam = ", int index";
		 protected final String methodOpen = " ) {";
		 protected final String methodCloseIndent = lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String indentLine13 = lineSeparator + "  ";
		 protected final String privateDoubleDecl6 = lineSeparator + "  private double _";
		 /**
		  * The parameter list is left open, so further parameters can be appended before
		  * switchOpen closes it.
		  */
		 protected final String colorRightHandSideHeader = "_ColorRightHandSide( int _index";
		 protected final String switchOpen = " ) {" + lineSeparator + "    switch (_index) {";
		 protected final String caseStart = lineSeparator + "    case ";
		 protected final String caseReturn = ": return" + lineSeparator + "      ";
		 protected final String newlineN = lineSeparator;
		 protected final String spaceN = " ";
		 protected final String caseEnd = lineSeparator + ";";
		 /**
		  * A case with no match falls out of the switch into this throw, so every path of the
		  * generated method returns or throws. Example: index 5 with size expression 3 throws
		  * "Index: 5, size: 3".
		  */
		 protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
		 protected final String throwEnd2 = ");" + lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String protectedDecl = lineSeparator + "  protected ";
		 protected final String spaceO = " ";
		 protected final String semicolonF = ";";
		 protected final String indentLine14 = lineSeparator + "  ";
		 protected final String docStartE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndF = "</i>" + lineSeparator + "   */";
		 protected final String indentLine15 = lineSeparator + "  ";
		 protected final String privateBooleanDecl = lineSeparator + "  private boolean _";
		 protected final String visibleGetterBody = "_Visible() {" + lineSeparator + "    return ";
		 protected final String newlineO = lineSeparator;
		 protected final String spaceP = " ";
		 protected final String visibleGetterEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";
		 protected final String docStartF = lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndG = "</i>" + lineSeparator + "   */";
		 protected final String indentLine16 = lineSeparator + "  ";
		 protected final String protectedDeclB = lineSeparator + "  protected ";
		 protected final String spaceUnderscore = " _";
		 protected final String createShapeCallStart = "_createShapeWithStaticProperties_xjal( ";
		 /**
		  * Together with indexParamDecl, this completes the parameter list and opens the method
		  * body.
		  */
		 protected final String agentParamDecl = "final Agent _a, ";
		 protected final String indexParamDecl = "final int _index ) {";
		 protected final String indentLine17 = lineSeparator + "    ";
		 protected final String setValueToDefaultCall = ".setValueToDefault();";
		 /**
		  * The body written before this fragment must declare a local named shape, or the
		  * generated return does not compile.
		  */
		 protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";
		 protected final String docStartG = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
		 protected final String docEndH = "</i>" + lineSeparator + "   */";
		 protected final String indentLine18 = lineSeparator + "  ";
		 protected final String privateIntDecl = lineSeparator + "  private int _";
		 protected final String replicationGetterBody = "_Replication() {" + lineSeparator + "    return ";
		 protected final String newlineP = lineSeparator;
		 protected final String spaceQ = " ";
		 protected final String replicationGetterEnd = lineSeparator + ";" + lineSeparator + "  }";
		 protected final String protectedDeclC = lineSeparator + lineSeparator + "  protected ";
		 protected final String replicatedShapeOpen = "ReplicatedShape<";
		 protected final String angleClose = ">";
		 protected final String spaceR = " ";
		 protected final String semicolonG = ";";
		 protected final String protectedDeclD = lineSeparator + "  protected ";
		 protected final String spaceS = " ";
		 protected final String semicolonH = ";";
		 /**
		  * Together with the following fragments, this emits a private _name_xjal array field and
		  * a public override that returns it.
		  */
		 protected final String privateDecl = lineSeparator + lineSeparator + "  private ";
		 protected final String arrayDeclUnderscore = "[] _";
		 protected final String arrayGetterHeader = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
		 protected final String arrayTypeSuffix = "[] ";
		 protected final String arrayGetterBody = "() {" + lineSeparator + "    return _";
		 protected final String arrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;
		 protected final String gisMultiRegionDecl = lineSeparator + "  protected GISMultiRegion ";
		 /**
		  * Ends the protected GISMultiRegion field, then starts a private factory method that
		  * builds the region.
		  */
		 protected final String gisMultiRegionPrivateDecl = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
		 protected final String gisMultiRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
		 protected final String quoteCharC = "\"";
		 protected final String gisMultiRegionClose = " );" + lineSeparator + "  }";
		 protected final String indentLine19 = lineSeparator + "  ";
		 protected final String createPersistentDecl = lineSeparator + "  private void _createPersistentElements";
		 protected final String persistentBodyOpen = "_xjal() {";
		 /**
		  * Each setter is wrapped in its own braces, so several blocks declaring _value can sit in
		  * one method without a duplicate-variable error. The lone semicolon line guards against
		  * trailing comments, as in the getters.
		  */
		 protected final String doubleValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tdouble _value = ";
		 protected final String tabIndent = lineSeparator + "\t\t";
		 protected final String valueSetterMid = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 /**
		  * The value passes as the first argument, with MPS as the speed unit.
		  */
		 protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t}";
		 protected final String intValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tint _value = ";
		 protected final String tabIndentB = lineSeparator + "\t\t";
		 protected final String spaceT = " ";
		 protected final String valueSetterMidB = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t}";
		 protected final String booleanValueSetterStart = lineSeparator + "\t{" + lineSeparator + "\t\tboolean _value = ";
		 protected final String tabIndentC2 = lineSeparator + "\t\t";
		 protected final String spaceU = " ";
		 protected final String valueSetterMidC = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
		 protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t}";
		 protected final String indentLine20 = lineSeparator + "    ";
		 protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
		 protected final String closeParenSpaceF = " );";
		 protected final String methodCloseIndentB = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String indentTwo3 = lineSeparator + "  ";
  protected final String persistentElementsDeclStart = lineSeparator + "  " + "private void _createPersistentElements";
  protected final String persistentElementsDeclEnd = "_xjal() {";
  protected final String openBraceIndent = lineSeparator + "    {";
  protected final String closeBraceIndent = lineSeparator + "    }";
  protected final String indentFourA = lineSeparator + "    ";
  protected final String hideElementCall = ".setVisible( false );";
  protected final String indentFourB = lineSeparator + "    ";
  protected final String newInstanceAssign3 = " = new ";
  protected final String thisArgOpen = "(this, ";
  protected final String argSeparatorA = ", ";
  protected final String argSeparatorB = ", ";
  protected final String anonClassOpen = ") {";
  /**
   * With the footer this gives "setVisible( _NAME_Visible() );". The caller supplies NAME between
   * the two pieces, without leading or trailing underscores.
   */
  protected final String updateDynamicPropertiesHeader = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String updateDynamicPropertiesFooter = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";
  protected final String indentFourC = lineSeparator + "    ";
  protected final String replicatedShapeAssign = " = new ReplicatedShape<";
  protected final String replicatedShapeClassHeader = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator + "        return ";
  /**
   * Closes getShapeClass() and opens getReplication() in one piece. It ends with "return _", which
   * the inserted name and getReplicationFooter complete.
   */
  protected final String getReplicationBody = ".class;" + lineSeparator + "      }" + lineSeparator + "    "
      + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
  protected final String getReplicationFooter = "_Replication();" + lineSeparator + "      }";
  protected final String overrideMethodHeader = lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String createShapeSignature = " createShapeWithStaticProperties_xjal( ";
  protected final String agentParamDecl2 = "final Agent _a, ";
  protected final String indexParamDecl2 = "int index ) {";
  protected final String indentEight2 = lineSeparator + "        ";
  /**
   * Together with createShapeCall and the two argument pieces this yields "_e =
   * _NAME_createShapeWithStaticProperties_xjal( _a, index );".
   */
  protected final String shapeVarAssign = " _e = _";
  protected final String createShapeCall = "_createShapeWithStaticProperties_xjal( ";
  protected final String agentArgSeparator = "_a, ";
  protected final String indexArgClose = "index );";
  protected final String hideShapeVarLine = lineSeparator + "        _e.setVisible( false );";
  protected final String returnShapeVarBlock = lineSeparator + "        return _e;" + lineSeparator + "      }";
  protected final String setShapeDynamicHeader = lineSeparator + "      " + lineSeparator + "      @Override" + lineSeparator + "      public void setShapeDynamicProperties_xjal( ";
  /**
   * Ends with "_" so the inserted name plus setShapeDynamicFooter forms
   * "_NAME_SetDynamicParams_xjal( shape, index );".
   */
  protected final String setShapeDynamicBody = " shape, int index ) {" + lineSeparator + "        _";
  protected final String setShapeDynamicFooter = "_SetDynamicParams_xjal( shape, index );" + lineSeparator + "      }";
  protected final String anonClassEnd = lineSeparator + "    };";
  protected final String classEndBlock = lineSeparator + "  }" + lineSeparator;
  protected final String lineSeparatorCopy = lineSeparator;
  protected final String commentIndent = lineSeparator + "  // ";
  protected final String instantiateHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
  protected final String indentFourD2 = lineSeparator + "    ";
  protected final String setSearchBoundsCall = ".setSearchBounds( ";
  protected final String searchBoundsSep1 = ", ";
  protected final String searchBoundsSep2 = ", ";
  protected final String searchBoundsSep3 = ", ";
  protected final String callCloseParen2 = " );";
  protected final String tabIndent2 = lineSeparator + "\t";
  protected final String newInstanceAssignB = " = new ";
  protected final String openParen = "(";
  /**
   * The text between quotedArgSep and quotedArgClose lands inside a Java string literal, so it
   * must already be escaped for one.
   */
  protected final String quotedArgSep = ", \"";
  protected final String quotedArgClose = "\", ";
  protected final String statementEnd = ");";
  protected final String tabIndentB2 = lineSeparator + "\t";
  protected final String newInstanceAssignC = " = new ";
  /**
   * The name after this piece is emitted inside quotes and must be escaped for a Java string
   * literal.
   */
  protected final String thisQuotedOpen = "(this, \"";
  protected final String quotedNameSep = "\", ";
  protected final String argSepC = ", ";
  protected final String argSepD = ", ";
  protected final String argSepE = ", ";
  protected final String argSepF = ", ";
  protected final String argSepG = ", ";
  protected final String argSepH = ", ";
  protected final String argSepI = ", ";
  protected final String argSepJ = ", ";
  protected final String argSepK = ", ";
  protected final String argSepL = ", ";
  protected final String closeCallSemi = ");";
  protected final String indentFourE2 = lineSeparator + "    ";
  protected final String newInstanceAssignD = " = new ";
  protected final String thisQuotedOpenB = "(this, \"";
  protected final String quotedNameSepB = "\", ";
  protected final String argSepM = ", ";
  protected final String argSepN = ", ";
  protected final String argSepO = ", ";
  protected final String closeCallTabs = ");  \t\t\t";
  protected final String tabUnderscore = lineSeparator + "\t_";
  protected final String xjalAssign = "_xjal = ";
  protected final String semicolon4 = ";";
  protected final String createPersistentCall2 = lineSeparator + "    _createPersistentElements";
  protected final String xjalCallStatement = "_xjal();";
  protected final String initializeCallPrefix = lineSeparator + "\t_initialize_";
  protected final String xjalCallStatementB = "_xjal();";
  protected final String indentFourF2 = lineSeparator + "    ";
  protected final String initializeCall2 = ".initialize();";
  protected final String indentFourG2 = lineSeparator + "    ";
  protected final String initializeCallB = ".initialize();";
  protected final String indentFourH2 = lineSeparator + "    ";
  protected final String underscoreAssign = " = _";
  protected final String xjalCallStatementC = "_xjal();";
  protected final String presentationCreate = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
  /**
   * Starts with ".this", so the caller places the outer class name before it. The constructor call
   * is left unclosed for the following text.
   */
  protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
  protected final String presentationInitCall = lineSeparator + "    presentation.initialize_xjal( false, false ";
  protected final String presentationArgSepA = ", ";
  protected final String presentationArgSepB = ", ";
  protected final String defaultLightComment2 = lineSeparator + "      // default light";
  protected final String indentSix = lineSeparator + "      ";
  protected final String lightArgs = "( null, false, true )";
  protected final String closeLightCall = " );";
  protected final String backgroundColorCall = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
  protected final String closeColorCall = " );";
  protected final String gridColorCall = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
  protected final String gridColorClose = " );";
  protected final String indentFourI = lineSeparator + "    ";
  protected final String setCameraCall2 = ".setCamera( ";
  protected final String cameraArgSepA2 = ", ";
  protected final String newCamera3DCall = "new Camera3D( ";
  protected final String cameraArgSepB2 = ", ";
  /**
   * The 300 is written literally into the generated Camera3D call, not taken from the model.
   */
  protected final String cameraArgSepC2 = ", 300, ";
  protected final String cameraArgSepD = ", ";
  /**
   * Closes the Camera3D constructor, then passes false as the next setCamera argument.
   */
  protected final String cameraFalseArg = " ), false";
  protected final String closeCameraCall = " );";
  protected final String methodEndIndent = lineSeparator + "  }";
  protected final String overrideAnnotationBlock = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoB = lineSeparator + "  ";
  /**
   * Cameras are put into the map only when _output is non-null. The count is returned either way.
   */
  protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {" + lineSeparator + "    if ( _output != null ) {";
  protected final String cameraPutPrefix = lineSeparator + "      _output.put( \"";
  protected final String cameraPutMiddle = "\", this.";
  protected final String cameraPutClose = " );";
  /**
   * The caller inserts the number of cameras after "return ". For example, 2 gives "return 2 +
   * super.getCameras3D( _output );".
   */
  protected final String getCameras3DReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String getCameras3DSuper = " + super.getCameras3D( _output );" + lineSeparator + "  }";
  protected final String presentationFieldDecl = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;" + lineSeparator + "  protected ShapeModelElementsGroup icon; ";
  protected final String overrideAnnotationBlockB = lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoO = lineSeparator + "  ";
  protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {" + lineSeparator + "    return presentation;" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoD = lineSeparator + "  ";
  protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {" + lineSeparator + "    return icon;" + lineSeparator + "  }";
  protected final String initializerBlockOpen = lineSeparator + lineSeparator + "  {";
  protected final String tabIfOpen = lineSeparator + "\tif (";
  /**
   * The table function is built only while the field is still null, so a second pass does not
   * replace it.
   */
  protected final String nullCheckBlockOpen = " == null) {" + lineSeparator + "\t\t";
  protected final String tableDatabaseAssign = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String buildTableFunctionCall = ").buildTableFunction( " + lineSeparator + "    \t\t";
  protected final String tableArgSepA = ", ";
  protected final String tableArgSepB = ", ";
  protected final String tableArgSepLine = "," + lineSeparator + "    \t\t";
  protected final String tableBlockClose = " );" + lineSeparator + "    }";
  protected final String tabIfOpenB = lineSeparator + "\tif (";
  /**
   * fillSchedule runs only when the target reports isInitialized().
   */
  protected final String isInitializedBlock = ".isInitialized()) {" + lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String fillScheduleCall = ").fillSchedule(" + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepA = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleClassArg = ".class," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepB = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepC = "," + lineSeparator + "\t\t  ";
  /**
   * The "L" suffix makes the preceding inserted number a long literal, e.g. "3600" becomes
   * "3600L". The inserted text must be a bare integer.
   */
  protected final String fillScheduleLongArg = "L," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepD = "," + lineSeparator + "\t\t  ";
  protected final String fillScheduleArgSepE = "," + lineSeparator + "\t\t  ";
  /**
   * The last value also gets an "L" suffix before the call is closed.
   */
  protected final String fillScheduleClose = "L" + lineSeparator + "\t\t  );" + lineSeparator + "    }";
  protected final String tabIfOpenC = lineSeparator + "\tif (";
  protected final String nullCheckSuffix = " == null) {";
  protected final String tabTwiceIndent = lineSeparator + "\t\t";
  protected final String tableDatabaseAssignB = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenSimple = ")";
  protected final String buildCustomOptionsCall = ".buildCustomDistributionOfOptions(";
  protected final String classArgClose = ".class);";
  protected final String tabTwiceIndentB = lineSeparator + "\t\t";
  protected final String tableDatabaseAssignC = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
  protected final String closeParenSimpleB = ")";
  /**
   * The first argument is opened with a quote. customDistArgSep closes it, so the inserted text
   * must be escaped for a Java string literal.
   */
  protected final String buildCustomDistributionCall = ".buildCustomDistribution(" + lineSeparator + "\t\t  \"";
  protected final String customDistArgSep = "\", ";
  protected final String customDistClose = lineSeparator + "\t\t);";
  protected final String indentFourO = lineSeparator + "    }";
  protected final String indentTwoE = lineSeparator + "  }";
  protected final String getWindowWidthMethod = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowWidth() {" + lineSeparator + "    return ";
  protected final String getWindowHeightMethod = ";" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public int getWindowHeight() {" + lineSeparator + "    return ";
  protected final String overrideAnnotationBlockC = ";" + lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoF = lineSeparator + "  ";
  protected final String onDestroyHeader = lineSeparator + "  public void onDestroy_xjal() {";
  protected final String commentFourIndent = lineSeparator + "    // ";
  protected final String indentFourK = lineSeparator + "    ";
  protected final String destroyCall = ".destroy();";
  protected final String indentFourL2 = lineSeparator + "    ";
  protected final String closeCall = ".close();";
  protected final String indentFourM2 = lineSeparator + "    ";
  protected final String writeFileCall = ".writeFile();";
  protected final String indentFourN2 = lineSeparator + "    ";
  protected final String dotSeparator = ".";
  protected final String emptyCallEnd = "();";
  protected final String commentTwoIndent = lineSeparator + "  // ";
  protected final String dataSetLoopHeader = lineSeparator + "    for ( DataSet _d : _ds_";
  /**
   * Destroys the updater of every DataSet in the named collection.
   */
  protected final String dataSetLoopFooter = " ) {" + lineSeparator + "  \t  _d.destroyUpdater_xjal();" + lineSeparator + "    }";
  protected final String dataSetVarPrefix = lineSeparator + "    _ds_";
  protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
  protected final String indentFourO2 = lineSeparator + "    ";
  protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
  protected final String indentFourP = lineSeparator + "    ";
  protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
  protected final String logToDBCallStart = lineSeparator + "    logToDB( ";
  /**
   * The message text sits inside quotes in the generated logToDB call.
   */
  protected final String logQuoteOpen = ", \"";
  protected final String logQuoteClose = "\" );";
  protected final String logToDBCallStartB = lineSeparator + "    logToDB( ";
  protected final String logQuoteOpenB = ", \"";
  protected final String logColonSep = " : ";
  protected final String logQuoteCloseB = "\" );";
  /**
   * super.onDestroy_xjal() is emitted after all element cleanup.
   */
  protected final String superOnDestroyBlock = lineSeparator + "    super.onDestroy_xjal();" + lineSeparator + "  }" + lineSeparator;
  protected final String commentTwoIndentB = lineSeparator + "  // ";
  protected final String lineSeparatorAlias = lineSeparator;
  protected final String spaceSeparator2 = " ";
  protected final String commentTwoIndentC = lineSeparator + "  // ";
  protected final String lineSeparatorAliasB = lineSeparator;
  protected final String indentTwoG = lineSeparator + "  ";
  protected final String indentTwoH = lineSeparator + "  ";
  /**
   * COMMAND_LINE_ARGUMENTS_xjal is assigned before prepareBeforeExperimentStart_xjal is called.
   */
  protected final String mainMethodHeader = lineSeparator + "  public static void main(String[] args) {" + lineSeparator + "    " + lineSeparator + "    COMMAND_LINE_ARGUMENTS_xjal = args;" + lineSeparator + "    prepareBeforeExperimentStart_xjal( ";
  protected final String prepareClassClose = ".class );";
  protected final String indentFourQ = lineSeparator + "    ";
  protected final String exVarAssign = " ex = new ";
  protected final String setArgsCall = "();" + lineSeparator + "    ex.setCommandLineArguments_xjal( args );";
  /**
   * ex.setup( host ) is emitted before host.launch().
   */
  protected final String launchHostBlock = " " + lineSeparator + lineSeparator + "    IExperimentHost host = new ExperimentHost( ex );" + lineSeparator + "    " + lineSeparator + "    ex.setup( host );" + lineSeparator + "    " + lineSeparator + "    host.launch();" + lineSeparator + "  }";
  protected final String lineSeparatorAliasC = lineSeparator;
  protected final String indentTwoI = lineSeparator + "  ";
  /**
   * defaultReadObject() runs first, and the "= new X();" lines that follow then assign fresh
   * instances over the restored object.
   */
  protected final String readObjectHeader = lineSeparator + "  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {" + lineSeparator + "    in.defaultReadObject();";
  protected final String indentFourR2 = lineSeparator + "    ";
  protected final String newInstanceAssignE = " = new ";
  protected final String emptyCallEndB = "();";
  protected final String indentTwoJ = lineSeparator + "  }";
  protected final String lineSeparatorAliasD = lineSeparator;
  protected final String overrideAnnotationBlockD = lineSeparator + "  @Override";
  protected final String indentTwoK = lineSeparator + "  ";
  protected final String initDefaultRngHeader = lineSeparator + "  public void initDefaultRandomNumberGenerator(Engine _e) {";
  protected final String setDefaultRngNewRandom = lineSeparator + "    _e.setDefaultRandomGenerator( new java.util.Random() );";
  /**
   * The seed goes to the generator installed by the previous piece, so both are emitted together
   * and in this order.
   */
  protected final String setSeedCallStart = lineSeparator + "    _e.getDefaultRandomGenerator().setSeed( ";
  protected final String seedCallClose = " );";
  /**
   * The caller's expression for the custom generator goes after "_g = ".
   */
  protected final String randomGenDeclStart = lineSeparator + "\tjava.util.Random _g = ";
  protected final String lineSeparatorAliasE = lineSeparator;
  protected final String spaceSeparatorB = " ";
  /**
   * The ";" is placed on its own line, so a trailing // comment in the inserted expression cannot
   * swallow it.
   */
  protected final String setDefaultRngWithGen = lineSeparator + ";\t" + lineSeparator + "    _e.setDefaultRandomGenerator( _g );";
  protected final String methodEndOverrideBlock = lineSeparator + "  }" + lineSeparator + lineSeparator + "  @Override";
  protected final String indentTwoL = lineSeparator + "  ";
  protected final String publicMethodStart = lineSeparator + "  public ";
  protected final String createRootSignature = " createRoot( Engine engine ) {";
  protected final String commentFourIndentB = lineSeparator + "    // ";
  protected final String returnNewStatement = lineSeparator + "    return new ";
  /**
   * The root is built with the engine and two null arguments.
   */
  protected final String rootCtorArgs = "( engine, null, null )";
  protected final String anonBodyOpen = " {";
  protected final String overridePublicHeader = lineSeparator + "      @Override" + lineSeparator + "      public ";
  protected final String spaceSeparatorC = " ";
  protected final String openParenSpaced = "( ";
  protected final String methodBodyOpen = " ) {" + lineSeparator + "        ";
  protected final String returnKeyword = "return ";
  protected final String rootPrefix = "root_";
  /**
   * Yields "return root_NAME_xjal( this", left open for further arguments. rootReturnClose closes
   * it.
   */
  protected final String rootXjalSuffix = "_xjal( this";
  protected final String rootReturnClose = " );" + lineSeparator + "      }";
  protected final String indentFourS = lineSeparator + "    }";
  protected final String semicolonB3 = ";";
  /**
   * The inserted message lands inside a Java string literal and must be escaped for one.
   */
  protected final String throwRuntimeStart = lineSeparator + "    throw new RuntimeException(\"";
  protected final String throwRuntimeEnd = "\");";
  protected final String methodEndOverrideBlockB = lineSeparator + "  }" + lineSeparator + "  " + lineSeparator + "  @Override";
  protected final String indentTwoM = lineSeparator + "  ";
  protected final String setupRootParamsHeader = lineSeparator + "  public void setupRootParameters( final ";
  protected final String spaceSeparatorD = " ";
  protected final String setupRootParamsBody = ", boolean callOnChangeActions ) {" + lineSeparator + "    final ";
  protected final String rootVarAssign = " root = ";
  /**
   * The text after "//" is a comment inside the generated code.
   */
  protected final String compatibilityComment = "; // for compatibility";
  protected final String indentFourT = lineSeparator + "    ";
  protected final String spaceSeparatorE = " ";
  protected final String semicolonC2 = ";";
  protected final String indentFourU = lineSeparator + "    ";
  protected final String equalsAssign = " = ";
  protected final String dotUnderscore = "._";
  /**
   * Gives "VAR = root._NAME_DefaultValue_xjal();".
   */
  protected final String defaultValueCall = "_DefaultValue_xjal();";
  /**
   * When callOnChangeActions is true, values go through ".set_NAME( value )". Otherwise the else
   * branch assigns the field directly with ".NAME = value".
   */
  protected final String callOnChangeBlockOpen = lineSeparator + "    if (callOnChangeActions) {";
  protected final String indentSixA = lineSeparator + "      ";
  protected final String setterPrefix = ".set_";
  protected final String setterOpenParen = "( ";
  protected final String elseBlockClose = " );" + lineSeparator + "    } else {";
  protected final String indentSixB2 = lineSeparator + "      ";
  protected final String dotSeparatorB = ".";
  protected final String equalsAssignB = " = ";

	protected static String lineSeparatorOverride; // read by the instance initializers; set only while an instance is being created

	// Creates an instance whose fragments use the given line separator
	public static synchronized ShapeCodeStrings createWithLineSeparator(String lineSeparator){
		final ShapeCodeStrings generator;
		// The override is static and is read during construction, so it is set just before new and
		// cleared just after. Calls are synchronized on the class so that two concurrent calls
		// cannot pick up each other's separator. Clearing it makes later instances use the system
		// separator again.
		lineSeparatorOverride = lineSeparator;
		generator = new ShapeCodeStrings();
		lineSeparatorOverride = null;

		return generator;
	}

	/**
	 * Gives the base class the same separator the fragments were built with, so its output and
	 * this class's output do not mix line endings.
	 */
	@Override
	protected String getLineSeparator(){
		return lineSeparator;
	}

	/**
	 * Ends a statement and closes a block at four-space indent. With "\n" this is ";\n    }".
	 */
	protected final String endBlockSemicolon = ";" +	lineSeparator +
			"    }";

	protected final String closeMethodIndent = 
			lineSeparator + "  }" + 
					lineSeparator + "  ";



	protected final String overrideAnnotationLine = lineSeparator + "  @Override";
	protected final String indentTwo2 = lineSeparator + "  ";
	/**
	 * Used with a type name between it and beforeRunBodyStart. With "\n" and type T the two give
	 * "\n  public void onBeforeSimulationRun( T root ) {\n    // ". Whatever follows lands inside
	 * that line comment until the next line separator.
	 */
	protected final String beforeRunSignature = lineSeparator +"  public void onBeforeSimulationRun( ";

	protected final String beforeRunBodyStart =" root ) {" +
			lineSeparator + "    // ";

	protected final String indentFour2 = lineSeparator + "    ";
	protected final String singleSpaceB = " ";
	protected final String closeMethodNewline = lineSeparator + "  }" + lineSeparator;

	protected final String indentTwoBeforeMethod = lineSeparator + "  ";
	protected final String publicMethodPrefix = lineSeparator + "  public ";
	protected final String rootNameSuffix = " root_";
	protected final String xjalParamsPrefix = "_xjal( final ";
	protected final String singleSpaceC = " ";
	protected final String paramsCloseBrace = " ) {";
	protected final String closeMethodBlock = lineSeparator + "  }";


	/**
	 * The two leading separators leave one blank line before the doc comment. The text that
	 * follows goes after "   * ".
	 */
	protected final String javadocOpen = lineSeparator + lineSeparator +
			"  /**" + lineSeparator +
			"   * ";
	protected final String javadocCloseOverride = lineSeparator + "   */" + lineSeparator + "  @Override";

	protected final String indentTwoOverride = lineSeparator + "  ";
	protected final String setupEngineSignature =
			lineSeparator +	"  public void setupEngine(Engine engine) {";

	/**
	 * From setRtolPrefix through setSolverDaePrefix, each prefix starts with " );", which closes
	 * the call opened by the fragment before it. These fragments must therefore be emitted in this
	 * order with one value after each. The chain is closed by callCloseParen. With "\n" and values
	 * a and b: "\n    engine.setATOL( a );\n    engine.setRTOL( b".
	 */
	protected final String setAtolPrefix = lineSeparator +
			"    engine.setATOL( ";
	protected final String setRtolPrefix =  " );" + lineSeparator + 
			"    engine.setRTOL( ";

	protected final String setTtolPrefix =  " );" + lineSeparator +
			"    engine.setTTOL( ";
	protected final String setHtolPrefix =  " );" + lineSeparator +
			"    engine.setHTOL( ";
	protected final String setSolverOdePrefix =  " );" + lineSeparator +
			"    engine.setSolverODE( ";
	protected final String setSolverNaePrefix =  " );" + lineSeparator +
			"    engine.setSolverNAE( ";
	protected final String setSolverDaePrefix =  " );" + lineSeparator +
			"    engine.setSolverDAE( ";
	/**
	 * Closes the last call of the tolerance and solver chain. Without it, the generated
	 * setupEngine does not compile.
	 */
	protected final String callCloseParen =  " );";

	protected final String setVMethodsPrefix =  lineSeparator +
			"    engine.setVMethods( ";
	protected final String setSimultaneousPrefix =  " );" + lineSeparator +
			"    engine.setSimultaneousEventsSelectionMode( ";

	/**
	 * The doubled separator leaves a blank line between the solver settings and the time settings.
	 * Like the prefixes above, it first closes the previous open call.
	 */
	protected final String setStartTimePrefix =  " );" + lineSeparator + lineSeparator +
			"    engine.setStartTime( ";
	protected final String setTimeUnitPrefix =  " );" + lineSeparator +
			"    engine.setTimeUnit( ";
	protected final String setStartDatePrefix =  " );" + lineSeparator +
			"    engine.setStartDate( ";
	protected final String callCloseParenB =  " );";
	/**
	 * From here on, each call prefix starts with a line separator instead of " );". It therefore
	 * must follow a fragment that already ended the previous statement, and each of these calls is
	 * closed by its own suffix.
	 */
	protected final String setStopDatePrefix =  lineSeparator +
			"    engine.setStopDate( ";
	protected final String callCloseParenC =  " );";
	protected final String setStopTimePrefix =  lineSeparator +
			"    engine.setStopTime( ";
	protected final String callCloseParenD =  " );";

	protected final String setRealTimeModePrefix =  lineSeparator +
			"    engine.setRealTimeMode( ";
	protected final String callCloseParenE =  " );";

	protected final String setRealTimeScalePrefix =  lineSeparator +
			"    engine.setRealTimeScale( ";
	protected final String callCloseParenF =  " );";

	protected final String closeSetupJavadocOpen = lineSeparator + "  }" + lineSeparator + lineSeparator +
			"  /**" + lineSeparator +
			"   * ";
	protected final String javadocCloseOverrideB = lineSeparator + "   */" + lineSeparator + "  @Override";

	protected final String indentThree = lineSeparator + "  ";
	protected final String setupMethodSignature = lineSeparator + "  public void setup( IExperimentHost _e ) {";

	/**
	 * Text placed between setNameOpen and setNameClose ends up inside a Java string literal. A
	 * quote or backslash in it would end the literal early or start an escape. The same holds for
	 * the pairs built from nameArgOpen, thisNameOpen and loadRootFromSnapshotCall.
	 */
	protected final String setNameOpen = lineSeparator + "    setName( \"";
	protected final String setNameClose = "\" );" + lineSeparator;
	protected final String lineCommentIndent =  lineSeparator + "    // ";
	protected final String indentFourB2 = lineSeparator + "    ";

	@SuppressWarnings("unused")
	protected final String setSearchBoundsPrefix = 
	".setSearchBounds( ";
	protected final String boundsArgSepA = ", ";
	protected final String boundsArgSepB = ", ";
	protected final String boundsArgSepC = ", ";
	@SuppressWarnings("unused")
	protected final String boundsCallEnd = " );";
	
	

	protected final String tabIndent4 = lineSeparator + "\t";
	protected final String newInstanceAssign = " = new ";
	protected final String openParen2 = "(";
	protected final String nameArgOpen = ", \"";
	protected final String nameArgClose = "\", ";
	protected final String newInstanceCallEnd = ");";
	
	

	protected final String tabIndentB3 = lineSeparator + "\t";
	protected final String newInstanceAssignB2 = " = new ";
	protected final String thisNameOpen = "(this, \"";
	protected final String thisNameClose = "\", ";
	protected final String ctorArgSepA = ", ";
	protected final String ctorArgSepB = ", ";
	protected final String ctorArgSepC = ", ";
	protected final String ctorArgSepD = ", ";
	protected final String ctorArgSepNil = ", ";
	protected final String ctorArgSepF = ", ";
	protected final String ctorArgSepG = ", ";
	protected final String ctorArgSepH = ", ";
	protected final String ctorArgSepI = ", ";
	protected final String ctorArgSepJ = ", ";
	protected final String ctorCallEnd = ");";
	
	

	protected final String indentFourC2 = lineSeparator + "    ";
	protected final String newInstanceAssignC2 = " = new ";
	protected final String thisNameOpenB = "(this, \"";
	protected final String thisNameCloseB = "\", ";
	protected final String ctorArgSepK = ", ";
	protected final String ctorArgSepL = ", ";
	protected final String ctorArgSepM = ", ";
	/**
	 * The call ends with two spaces and three tabs before the next fragment. Output compared
	 * character by character must keep them.
	 */
	protected final String ctorCallEndTabs = ");  \t\t\t";	
	
	

	protected final String tabUnderscore2 = lineSeparator + "\t_";
	protected final String rootFieldAssign = "_xjal = ";
	protected final String semicolon2 = ";";

	protected final String createPersistentCall = lineSeparator +
			"    _createPersistentElements";
	
	protected final String xjalCallEnd =
			"_xjal();";
	
	protected final String initializeTab = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndB =
					"_xjal();";
	
	protected final String indentFourD = lineSeparator + "    ";
	protected final String initializeCall =  ".initialize();";
	
	
	

	protected final String indentFourE = lineSeparator + "    ";
	protected final String initializeCallB2 =  ".initialize();";
	
	

	protected final String indentFourF = lineSeparator + "    ";
	protected final String fieldAssignRoot = " = _";
	protected final String xjalCallEndC = "_xjal();";
	
	

	/**
	 * Leaves the constructor argument list open after the last 0. A later fragment has to supply "
	 * );" or the generated statement does not compile. With name M this begins "\n    presentation
	 * = new ShapeTopLevelPresentationGroup( M.this, true, 0, 0, 0, 0 ".
	 */
	protected final String presentationGroupNew = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgs =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCall2 =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepA =  ", ";
	protected final String initArgSepB =  ", ";
	
	

	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indentSix4 = lineSeparator + "      ";
	protected final String nullLightArgs = "( null, false, true )";
	protected final String closeParenSemi2 =  " );";

	
	
	protected final String setBackgroundColorCall =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi32 =  " );";
	
	

	protected final String setGridColorCall =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi42 =  " );";
	
	

	protected final String indentFourG = lineSeparator + "    ";
	protected final String setCameraCall =  ".setCamera( ";
	protected final String cameraArgSepA =  ", ";
	protected final String newCamera3D =  "new Camera3D( ";
	protected final String cameraArgSepB =  ", ";
	protected final String camera300Arg =  ", 300, ";
	protected final String cameraArgSepC =  ", ";
	protected final String camera3DEnd =  " ), false";
	protected final String closeParenSemi5 =  " );";
	
	
	

	protected final String lineSeparatorD = lineSeparator;
	protected final String lineCommentIndentB =  lineSeparator + "    // ";
	
	

	protected final String indentFourH = lineSeparator + "    ";
	protected final String getConnectionCall =  ".getConnection();";
	
	

	protected final String indentFourI2 = lineSeparator + "    ";
	protected final String readFileCall =  ".readFile();";
	
	

	protected final String lineSeparatorE = lineSeparator;
	
	

	protected final String lineSeparatorF = lineSeparator;
	protected final String indentFourJ2 = lineSeparator + "    ";
	protected final String executeAndMapCall =  ".executeAndMap();";
	
	

	protected final String lineCommentIndentC =  lineSeparator + "    // ";
	protected final String indentFourK2 = lineSeparator + "    ";
	
	
	protected final String setSearchBoundsPrefixB = ".setSearchBounds( ";
	protected final String boundsArgSepD = ", ";
	protected final String boundsArgSepE = ", ";
	protected final String boundsArgSepF = ", ";
	protected final String boundsCallEndB = " );";

	
	

	protected final String tabIndentC = lineSeparator + "\t";
	protected final String newInstanceAssignD2 = " = new ";
	protected final String openParenB = "(";
	protected final String nameArgOpenB = ", \"";
	protected final String nameArgCloseB = "\", ";
	protected final String closeParenSemi6 = ");";
	
	
	

	protected final String tabIndentD = lineSeparator + "\t";
	protected final String newInstanceAssignE2 = " = new ";
	protected final String thisNameOpenC = "(this, \"";
	protected final String thisNameCloseC = "\", ";
	protected final String ctorArgSepN = ", ";
	protected final String ctorArgSepO = ", ";
	protected final String ctorArgSepP = ", ";
	protected final String ctorArgSepQ = ", ";
	protected final String ctorArgSepR = ", ";
	protected final String ctorArgSepS = ", ";
	protected final String ctorArgSepT = ", ";
	protected final String ctorArgSepU = ", ";
	protected final String ctorArgSepV = ", ";
	protected final String ctorArgSepW = ", ";
	protected final String ctorCallEndB = ");";
	
	
	

	protected final String indentFourL = lineSeparator + "    ";
	protected final String newInstanceAssignF = " = new ";
	protected final String thisNameOpenD = "(this, \"";
	protected final String thisNameCloseD = "\", ";
	protected final String ctorArgSepX = ", ";
	protected final String ctorArgSepY = ", ";
	protected final String ctorArgSepZ = ", ";
	protected final String ctorCallEndTabsB = ");  \t\t\t";
	
	
	

	protected final String tabUnderscoreB = lineSeparator + "\t_";
	protected final String rootFieldAssignB = "_xjal = ";
	protected final String semicolonB = ";";

	protected final String createPersistentCallB = lineSeparator +
			"    _createPersistentElements";
	protected final String xjalCallEndD =
					"_xjal();";
	
	protected final String initializeTabB = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndE =
					"_xjal();";
	
	protected final String indentFourM = lineSeparator + "    ";
	protected final String initializeCallC =  ".initialize();";
	
	
	

	protected final String indentFourN = lineSeparator + "    ";
	protected final String initializeCallD =  ".initialize();";
	protected final String fieldAssignRootB = " = _";
	protected final String xjalCallEndF = "_xjal();";
	
	

	/**
	 * This group has the same text as the presentation fragments without a suffix. An edit to one
	 * group is not carried over to the others.
	 */
	protected final String presentationGroupNewB = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgsB =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCallB =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepC =  ", ";
	protected final String initArgSepD =  ", ";
	
	

	protected final String defaultLightCommentB = lineSeparator + "      // default light";
	protected final String indentSixB = lineSeparator + "      ";
	protected final String nullLightArgsB = "( null, false, true )";
	protected final String closeParenSemi7 =  " );";

	
	
	protected final String setBackgroundColorCallB =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi8 =  " );";
	
	

	protected final String setGridColorCallB =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi9 =  " );";
	
	

	protected final String indentFourP2 = lineSeparator + "    ";
	protected final String setCameraCallB =  ".setCamera( ";
	protected final String cameraArgSepD2 =  ", ";
	protected final String newCamera3DB =  "new Camera3D( ";
	protected final String cameraArgSepE =  ", ";
	protected final String camera300ArgB =  ", 300, ";
	protected final String cameraArgSepF =  ", ";
	protected final String camera3DEndB =  " ), false";
	protected final String closeParenSemi10 =  " );";
	
	
	

	protected final String lineCommentIndentD =  lineSeparator + "    // ";
	protected final String indentFourQ2 = lineSeparator + "    ";
	
	
	protected final String setSearchBoundsPrefixC = ".setSearchBounds( ";
	protected final String boundsArgSepG = ", ";
	protected final String boundsArgSepH = ", ";
	protected final String boundsArgSepI = ", ";
	protected final String boundsCallEndC = " );";

	
	protected final String tabIndentE = lineSeparator + "\t";
	protected final String newInstanceAssignG = " = new ";
	protected final String openParenC = "(";
	protected final String nameArgOpenC = ", \"";
	protected final String nameArgCloseC = "\", ";
	protected final String closeParenSemi11= ");";
	

	protected final String tabIndentF = lineSeparator + "\t";
	protected final String newInstanceAssignH = " = new ";
	protected final String thisNameOpenE = "(this, \"";
	protected final String thisNameCloseE = "\", ";
	protected final String ctorArgSepAA = ", ";
	protected final String ctorArgSepAB = ", ";
	protected final String ctorArgSepAC = ", ";
	protected final String ctorArgSepAD = ", ";
	protected final String ctorArgSepAE = ", ";
	protected final String ctorArgSepAF = ", ";
	protected final String ctorArgSepAG = ", ";
	protected final String ctorArgSepAH = ", ";
	protected final String ctorArgSepAI = ", ";
	protected final String ctorArgSepAJ = ", ";
	protected final String ctorCallEndC = ");";
	
	
	

	protected final String indentFourR = lineSeparator + "    ";
	protected final String newInstanceAssignI = " = new ";
	protected final String thisNameOpenF = "(this, \"";
	protected final String thisNameCloseF = "\", ";
	protected final String ctorArgSepAK = ", ";
	protected final String ctorArgSepAL = ", ";
	protected final String ctorArgSepAM = ", ";
	protected final String ctorCallEndTabsC = ");  \t\t\t";
	
	
	

	protected final String tabUnderscoreC = lineSeparator + "\t_";
	protected final String rootFieldAssignC = "_xjal = ";
	protected final String semicolonC3 = ";";

	protected final String createPersistentCallC = lineSeparator +	"    _createPersistentElements";
	protected final String xjalCallEndG =
					"_xjal();";
	
	protected final String initializeTabC = lineSeparator +
			"\t_initialize_";
	
	protected final String xjalCallEndH =
					"_xjal();";
	
	protected final String indentFourS2 = lineSeparator + "    ";
	protected final String initializeCallE =  ".initialize();";
	
	
	

	protected final String indentFourT2 = lineSeparator + "    ";
	protected final String initializeCallF =  ".initialize();";
	
	
	

	protected final String indentFourU2 = lineSeparator + "    ";
	protected final String fieldAssignRootC = " = _";
	protected final String xjalCallEndI = "_xjal();";
	
	

	/**
	 * Same text as the two earlier presentation groups. Keep all three in step if the generated
	 * form has to match.
	 */
	protected final String presentationGroupNewC = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	protected final String presentationGroupArgsC =  ".this, true, 0, 0, 0, 0 ";

	protected final String presentationInitCallC =  lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String initArgSepE =  ", ";
	protected final String initArgSepF =  ", ";
	
	

	protected final String defaultLightCommentC = lineSeparator + "      // default light";
	protected final String indentSixC = lineSeparator + "      ";
	protected final String nullLightArgsC = "( null, false, true )";
	protected final String closeParenSemi12 =  " );";

	
	
	protected final String setBackgroundColorCallC =  lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenSemi13 =  " );";
	
	

	protected final String setGridColorCallC =  lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenSemi14 =  " );";
	
	

	protected final String indentFourV = lineSeparator + "    ";
	protected final String setCameraCallC =  ".setCamera( ";
	protected final String cameraArgSepG =  ", ";
	protected final String newCamera3DC =  "new Camera3D( ";
	protected final String cameraArgSepH =  ", ";
	protected final String camera300ArgC =  ", 300, ";
	protected final String cameraArgSepI2 =  ", ";
	protected final String camera3DEndC =  " ), false";
	protected final String closeParenSemi15 =  " );";
	
	
	

	protected final String iconGroupNew = lineSeparator + "    icon = new ShapeModelElementsGroup( ";
	/**
	 * Opens a string literal that iconDescriptorEnd closes with ".icon\"". With a and b joined by
	 * dot, the argument becomes getElementProperty( "a.b.icon",
	 * IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ). Quoting rules as for setNameOpen apply.
	 */
	protected final String iconElementProperty = ".this, getElementProperty( \"";
	protected final String dot = ".";
	protected final String iconDescriptorEnd = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	protected final String iconArgSep = ", ";
	protected final String closeParenSemi16 = " );";

	

	protected final String addAllCall = lineSeparator + "    addAll( ";
	protected final String addAllArgSep = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	protected final String lineSeparatorG = lineSeparator;
	protected final String singleSpaceD = " ";
	protected final String closeAddAll = lineSeparator + "    );";

	
	
	/**
	 * The next two fragments start with " );", closing this call. The three calls must be emitted
	 * in order, ending with closeParenSemi17.
	 */
	protected final String zoomPanningCall =  lineSeparator + "    _e.setZoomAndPanningEnabled( ";
	protected final String developerPanelCall =  " );" + lineSeparator +	"    _e.setDeveloperPanelEnabled( ";
	protected final String developerPanelVisibleCall =  " );" + lineSeparator +	"    _e.setDeveloperPanelVisibleOnStart( ";
	protected final String closeParenSemi17 =  " );";
	
	

	protected final String indentFourW = lineSeparator + "    ";
	protected final String setValueToDefaultCall2 =  ".setValueToDefault();";
	
	

	protected final String loadRootFromSnapshotCall =  lineSeparator + "    setLoadRootFromSnapshot( \"";
	protected final String closeParenSemi18 =  "\" );";
	
	

	protected final String indentFourX = lineSeparator + "    ";
	protected final String lineSeparatorH = lineSeparator;
	protected final String singleSpaceE = " ";
	
	

	protected final String runAndShowRootCall =  lineSeparator + "\trunAndShowRoot_xjal();";
	
	

	protected final String closeMethodNewlineB = lineSeparator + "  }" + lineSeparator;
	
	

	protected final String overrideAnnotationB = lineSeparator + "  @Override";
	protected final String indentTwoB2 = lineSeparator + "  ";
	
	/**
	 * Ends with "final " so that a type name must follow, then rootLocalDeclStart, the same type,
	 * and engineRootCast. For type T this gives "    final T root = (T) getEngine().getRoot();".
	 */
	protected final String onEngineFinishedSignature = lineSeparator + "  public void onEngineFinished() {" + lineSeparator + "    final ";
	
	

	protected final String rootLocalDeclStart = " root = (";
	protected final String engineRootCast = ") getEngine().getRoot();";
	
	

	/**
	 * With a collection named items written after this fragment and after indentEight3, the output
	 * is "\t\tfor (int _index = 0, _cnt = items.size(); _index < _cnt; _index++) {", then "
	 * items.get(_index).updateData(); ", then "      }". The size is read once into _cnt, so
	 * elements added while the loop runs are not visited.
	 */
	protected final String forLoopStart = lineSeparator + "\t\tfor (int _index = 0, _cnt = ";
	protected final String forLoopSizeEnd =
			".size(); _index < _cnt; _index++) {";
	
	protected final String indentEight3 = lineSeparator + "        ";
	protected final String updateDataLoopEnd = ".get(_index).updateData(); " + lineSeparator + "      }";
	protected final String indentSixD = lineSeparator + "      ";
	protected final String updateDataCall = ".updateData();";
	protected final String indentSixE = lineSeparator + "      ";
	protected final String updateCall = ".update();";
	
	

	protected final String lineCommentIndentE =  lineSeparator + "    // ";
	@SuppressWarnings("unused")
	protected final String lineSeparatorI = lineSeparator;
	protected final String lineSeparatorJ = lineSeparator;
	protected final String singleSpaceF = " ";

	
	
	protected final String closeMethodNewlineC = lineSeparator + "  }" + lineSeparator;
	
	

	protected final String overrideAnnotationC = lineSeparator + "  @Override";
	protected final String indentTwoC2 = lineSeparator + "  ";
	
	/**
	 * Ends at four-space indent, so body text can be appended directly. The method is then closed
	 * with closeMethodNewlineD.
	 */
	protected final String resetSignature = lineSeparator + "  public void reset() {" + lineSeparator + "    ";
	
	

	protected final String lineSeparatorK = lineSeparator;
	protected final String singleSpaceG = " ";
	
	

	protected final String closeMethodNewlineD = lineSeparator + "  }" + lineSeparator;
	/**
	 * Closes the generated class. lineSeparatorL after it gives the output a trailing line break.
	 */
	protected final String closeClassBrace = lineSeparator + "}";
	protected final String lineSeparatorL = lineSeparator;




	private static int[] cachedIndexesA;
	private static int[] cachedIndexesB;
	private static int[] cachedIndexesC;
	private static int[] cachedIndexesD;
	private static int[] cachedIndexesE;
	private static int[] cachedIndexesF;
	private static int[] cachedIndexesG;
    protected final String serialVersionPrefix = "private static final long serialVersionUID = ";
    protected final String setPrefixTwo = "set";
    protected final String lineBreakAfterBrace = lineSeparator;
    protected final String assignment = " = ";
    protected final String modelMessageSuffix = "_msg_xjal;";
    protected final String semicolonNewline2 = new StringBuilder(";").append(lineSeparator).toString();
    protected final String packageLineBreak = lineSeparator;
    protected final String importsLineBreak = lineSeparator;
    protected final String importTextStart = lineSeparator;
    protected final String importTextEnd = lineSeparator;
    protected final String classLineBreak = lineSeparator;
    protected final String classDeclarationStart = new StringBuilder(String.valueOf(lineSeparator)).append("public class ").toString();
    protected final String memberIndent = new StringBuilder(String.valueOf(lineSeparator)).append("  ").toString();
    protected final String commandLineArgsBlock = new StringBuilder(String.valueOf(lineSeparator))
            .append("  public static String[] COMMAND_LINE_ARGUMENTS_xjal = new String[0];").append(lineSeparator).append("  {")
            .append(lineSeparator).append("    setCommandLineArguments_xjal( COMMAND_LINE_ARGUMENTS_xjal );").append(lineSeparator)
            .append("  }").toString();
    protected final String commentLinePrefix = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String databaseDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Database ").toString();
    protected final String databasesLineBreak = lineSeparator;
    protected final String commentPrefixTwo = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String queryDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Query ").toString();
    protected final String queryDatabaseCodeStart = lineSeparator;
    protected final String commaSeparator2 = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String mappingPairStart = new StringBuilder(String.valueOf(lineSeparator)).append("    { \"").toString();
    protected final String insertRowMethodBlock = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator)
            .append("    @Override").append(lineSeparator).append("    public Object createNewRowElementInstance_xjal() {")
            .toString();
    protected final String indexDecl = new StringBuilder(String.valueOf(lineSeparator)).append("      int index = ").toString();
    protected final String indentSix3 = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String setupParametersCall = new StringBuilder("_xjal( index );").append(lineSeparator).append("      setupParameters_")
            .toString();
    protected final String registerCall = new StringBuilder("_xjal( element, index, null );").append(lineSeparator)
            .append("      return element;").toString();
    protected final String throwUnsupported = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String collectionItemIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String collectionItemIndentAfter = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String addItemCall = new StringBuilder(".add( item );").append(lineSeparator).append("      return item;").toString();
    protected final String throwUnsupportedCollectionCreate = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String registerBlock = new StringBuilder(String.valueOf(lineSeparator)).append("    }").append(lineSeparator).append(lineSeparator)
            .append("    @Override").append(lineSeparator)
            .append("    public void registerNewRowElement_xjal(Object element, boolean startAgents) {").toString();
    protected final String objectIndent = new StringBuilder(String.valueOf(lineSeparator)).append("      ").toString();
    protected final String createObjectPrefix = new StringBuilder(") element;").append(lineSeparator).append("      doBeforeCreate_").toString();
    protected final String createAndStartSuffix = new StringBuilder(".size() - 1, null );").append(lineSeparator).append("      object.create();")
            .append(lineSeparator).append("      if (startAgents) {").append(lineSeparator).append("        object.start();").append(lineSeparator)
            .append("      }").toString();
    protected final String throwUnsupportedEmbeddedRegister = new StringBuilder(String.valueOf(lineSeparator))
            .append("      throw new UnsupportedOperationException(\"").toString();
    protected final String closeBlockBrace = new StringBuilder(String.valueOf(lineSeparator)).append("    }").toString();
    protected final String closeAnonymousClass = new StringBuilder(String.valueOf(lineSeparator)).append("  };").toString();
    protected final String queriesLineBreak = lineSeparator;
    protected final String commentPrefixThree = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String keyValueTableDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public KeyValueTable<").toString();
    protected final String tableDatabaseCodeStart = lineSeparator;
    protected final String commaSpaceEleven = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String tablesLineBreak = lineSeparator;
    protected final String commentPrefixFour = new StringBuilder(String.valueOf(lineSeparator)).append("  // ").toString();
    protected final String insertDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  public Insert ").toString();
    protected final String insertDatabaseCodeStart = lineSeparator;
    protected final String commaSpaceTwelve = new StringBuilder(String.valueOf(lineSeparator)).append(", ").toString();
    protected final String fourSpaceQuote = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
    protected final String closeArrayOpen = new StringBuilder(String.valueOf(lineSeparator)).append("  }, new String[] {").toString();
    protected final String fourSpaceQuoteTwo = new StringBuilder(String.valueOf(lineSeparator)).append("    \"").toString();
    protected final String evaluateValuesDecl = new StringBuilder(String.valueOf(lineSeparator)).append("  } ) {").append(lineSeparator)
            .append("    @Override").append(lineSeparator).append("    public void evaluateValues_xjal(Object[] values) {")
            .append(lineSeparator).append("      _").toString();

    // The names generate uses for the fragments declared above under other names, in the order
    // generate writes them. The Insert/Update
    // fragments are in no piece; their text is that of the same section in CodeTemplates.
    protected final String insertEvaluateValuesCall = "_evaluateValues(values);" + lineSeparator + "    }";
    protected final String insertClassEnd = lineSeparator + "  };";
    protected final String insertEvaluateMethodIndent = lineSeparator + "  ";
    protected final String insertEvaluateMethodDecl = lineSeparator + "  private void _";
    protected final String insertValueAssignStart = lineSeparator + "    values[ ";
    protected final String insertValueAssignEnd = lineSeparator + ";";
    protected final String insertEvaluateMethodEnd = lineSeparator + "  }";
    protected final String insertsLineBreak = lineSeparator;
    protected final String updatesCommentStart = lineSeparator + "  // ";
    protected final String updateDecl = lineSeparator + "  public Update ";
    protected final String updateDatabaseCodeStart = lineSeparator;
    protected final String updateDatabaseCodeEnd = lineSeparator + ", ";
    protected final String updateMappingRowStart = lineSeparator + "    { ";
    protected final String updateArgumentsEnd = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
    protected final String updateEvaluateValuesCall = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
    protected final String updateClassEnd = lineSeparator + "  };";
    protected final String updateEvaluateMethodIndent = lineSeparator + "  ";
    protected final String updateEvaluateMethodDecl = lineSeparator + "  private void _";
    protected final String updateKeyValueAssignStart = lineSeparator + "    keyValues[ ";
    protected final String updateKeyValueAssignEnd = semicolonNewline;
    protected final String updateValueAssignStart = updateValuesStart;
    protected final String updateValueAssignEnd = semicolonBreak;
    protected final String updateEvaluateMethodEnd = closeBraceLine;
    protected final String updatesLineBreak = lineBreak2;
    protected final String textFilesCommentStart = commentLine;
    protected final String textFileDecl = textFileDeclStart;
    protected final String textFilesLineBreak = lineBreakSecond;
    protected final String excelFilesCommentStart = commentLine2;
    protected final String excelFileDecl = excelFileDeclStart;
    protected final String excelFilesLineBreak = lineBreakThird;
    protected final String ownerMethodIndent = indentTwo;
    protected final String ownerMethodDecl = elementDescriptorsDecl;
    protected final String ownerMethodEnd = classEndIndent;
    protected final String internalMethodIndent = indentThree2;
    protected final String internalMethodDecl = getElementDescriptorsMethod;
    protected final String plainVariablesCommentStart = commentLine3;
    protected final String plainVariableDeclStart = indentFour;
    protected final String plainVariableTypeStart = lineBreak22;
    protected final String plainVariableTypeEnd = lineBreak3;
    protected final String plainVariableInitialValueStart = lineBreak4;
    protected final String plainVariablesEnd = lineBreak5;
    protected final String collectionVariablesCommentStart = commentLine4;
    protected final String collectionVariableDeclStart = indentFive;
    protected final String collectionClassStart = lineBreak6;
    protected final String elementClassStart = lineBreak7;
    protected final String valueElementClassStart = lineBreak8;
    protected final String collectionVariablesEnd = lineBreak9;
    protected final String functionsCommentStart = commentLine5;
    protected final String functionIndent = lineBreak10;
    protected final String functionModifiersStart = indentSix2;
    protected final String returnTypeStart = lineBreak11;
    protected final String returnTypeEnd = lineBreak12;
    protected final String functionBodyLineBreak = lineBreak13;
    protected final String functionBodyStart = lineBreak14;
    protected final String functionEnd = closeBraceIndent3;
    protected final String tableFunctionsCommentStart = commentLine6;
    protected final String tableFunctionIndent = lineBreak15;
    protected final String tableArgumentsFieldIndent = indentSeven;
    protected final String tableArgumentsFieldDecl = argsFieldDecl;
    protected final String tableArgumentsMethodIndent = indentEight;
    protected final String tableArgumentsMethodDecl = argsFieldDecl2;
    protected final String tableArgumentsMethodBody = argsMethodStart;
    protected final String tableArgumentsMethodEnd = arrayEnd;
    protected final String tableValuesFieldIndent = indentNine;
    protected final String tableValuesFieldDecl = valuesFieldDecl;
    protected final String tableValuesMethodIndent = indentTen;
    protected final String tableValuesMethodDecl = valuesFieldDecl2;
    protected final String tableValuesMethodBody = valuesMethodStart;
    protected final String tableValuesMethodEnd = arrayEnd2;
    protected final String tableFunctionDocStart = javadocStart;
    protected final String tableFunctionDocEnd = javadocEnd;
    protected final String tableInterpolationIndent = indentEleven;
    protected final String tableCustomValueIndent = indentTwelve;
    protected final String tableFunctionGetterStart = indentThirteen;
    protected final String tableFunctionGetterIndent = indentFourteen;
    protected final String customDistributionsCommentStart = commentLine7;
    protected final String distributionArgumentsFieldIndent = indentFifteen;
    protected final String distributionArgumentsFieldDecl = argsFieldDecl3;
    protected final String distributionArgumentsMethodIndent = indentSixteen;
    protected final String distributionArgumentsMethodDecl = argsFieldDecl4;
    protected final String distributionArgumentsMethodBody = argsMethodStart2;
    protected final String distributionArgumentsMethodEnd = arrayEnd3;
    protected final String distributionValuesFieldIndent = indentSeventeen;
    protected final String distributionValuesFieldDecl = valuesFieldDecl3;
    protected final String distributionValuesMethodIndent = indentEighteen;
    protected final String distributionValuesMethodDecl = valuesFieldDecl4;
    protected final String distributionValuesMethodBody = valuesMethodStart2;
    protected final String distributionValuesMethodEnd = arrayEnd4;
    protected final String sampleFieldIndent = indentNineteen;
    protected final String sampleFieldDecl = staticArrayFieldDecl;
    protected final String sampleMethodIndent = indentTwenty;
    protected final String sampleMethodDecl = staticArrayFieldDecl2;
    protected final String sampleMethodBody = valuesMethodStart3;
    protected final String sampleMethodEnd = arrayEnd5;
    protected final String optionsListMissingStart = customDistError;
    protected final String optionsListMissingEnd = customDistErrorEnd;
    protected final String optionArgumentsFieldIndent = indentTwentyOne;
    protected final String optionArgumentsFieldDecl = staticArrayFieldDecl3;
    protected final String optionArgumentsMethodIndent = indentTwentyTwo;
    protected final String optionArgumentsMethodDecl = staticArrayFieldDecl4;
    protected final String optionArgumentsMethodBody = argsMethodStart3;
    protected final String optionArgumentsMethodEnd = arrayEnd6;
    protected final String optionValuesFieldIndent = indentTwentyThree;
    protected final String optionValuesFieldDecl = valuesFieldDecl5;
    protected final String optionValuesMethodIndent = indentTwentyFour;
    protected final String optionValuesMethodDecl = valuesFieldDecl6;
    protected final String optionValuesMethodBody = valuesMethodStart4;
    protected final String optionValuesMethodEnd = arrayEnd7;
    protected final String distributionDocStart = javadocStart2;
    protected final String distributionDocEnd = javadocEnd2;
    protected final String distributionFieldIndent = publicMethodStart6;
    protected final String distributionDatabaseFieldIndent = publicMethodStart2;
    protected final String distributionGetterStart = lineBreak16;
    protected final String distributionGetterIndent = publicMethodStart3;
    protected final String distributionRngGetterIndent = publicStaticMethodStart;
    protected final String distributionEnd = lineBreak17;
    protected final String scheduleFieldIndent = publicMethodStart4;
    protected final String scheduleConstructorStart = innerNewArgs;
    protected final String scheduleGetterIndent = publicMethodStart5;
    protected final String scheduleGetterBody = getValueBody;
    protected final String scheduleGetterEnd = getValueEnd;
    protected final String scheduleUnitsGetterIndent = publicDoubleMethod;
    protected final String scheduleUnitsGetterBody = unitsParamBody;
    protected final String scheduleUnitsGetterEnd = getValueUnitsEnd;
    protected final String scheduleStartsIndent = indentTwentyFive;
    protected final String scheduleStartsDecl = startsFieldDecl;
    protected final String scheduleStartsBody = startsMethodStart;
    protected final String scheduleStartsEnd = arrayEnd8;
    protected final String scheduleEndsIndent = indentTwentySix;
    protected final String scheduleEndsDecl = endsFieldDecl;
    protected final String scheduleEndsBody = endsMethodStart;
    protected final String scheduleEndsEnd = arrayEnd9;
    protected final String scheduleValuesIndent = indentTwentySeven;
    protected final String scheduleValuesDecl = objectsFieldDecl;
    protected final String scheduleValuesBody = valuesMethodStartObj;
    protected final String scheduleValuesEnd = arrayEnd10;
    protected final String scheduleAnnuallyIndent = indentTwentyEight;
    protected final String scheduleAnnuallyDecl = exceptionsFieldDecl;
    protected final String scheduleAnnuallyBody = exceptionsMethodStart;
    protected final String scheduleAnnuallyEnd = arrayEnd11;
    protected final String scheduleEnd = lineBreak18;
    protected final String analysisDataCommentStart = commentLine8;
    protected final String dataSetArrayDocStart = javadocStart3;
    protected final String dataSetArrayLimitDoc = javadocLine;
    protected final String dataSetArrayDocEnd = javadocEnd3;
    protected final String dataSetArrayFieldIndent = indentTwentyNine;
    protected final String dataSetArrayFieldDecl = dataSetsDecl;
    protected final String dataSetArrayInitStart = dataSetsInit;
    protected final String dataSetArrayLoopStart = dataSetsLoop;
    protected final String dataSetArrayLoopBody = dataSetsLoopBody;
    protected final String dataSetArrayUpdaterStart = dataSetUpdaterStart;
    protected final String dataSetArrayUpdaterBody = dataSetUpdaterEnd;
    protected final String dataSetArrayInitEnd = dataSetsLoopEnd;
    protected final String dataSetDocStart = javadocStart4;
    protected final String dataSetDocEnd = javadocEnd4;
    protected final String dataSetFieldIndent = indentThirty;
    protected final String dataSetFieldDecl = dataSetDecl3;
    protected final String dataSetUpdaterBody = dataSetUpdaterEnd2;
    protected final String expressionDataSetIndent = indentThirtyOne;
    protected final String expressionDataSetDecl = dataSetDecl2;
    protected final String expressionUpdaterStart = xyUpdaterStart;
    protected final String expressionAddStart = xyAddStart;
    protected final String expressionValueCall = yValueAssign;
    protected final String expressionUpdaterTail = xyUpdaterEnd;
    protected final String expressionUpdaterEnd = dataSetEnd2;
    protected final String expressionXValueDocStart = javadocStart5;
    protected final String expressionXValueDocEnd = javadocEnd5;
    protected final String expressionXValueIndent = indentThirtyTwo;
    protected final String expressionXValueDecl = privateDoubleXDecl;
    protected final String expressionXValueBody = xValueGetterStart;
    protected final String expressionXValueCodeStart = lineBreak;
    protected final String expressionXValueEnd = doubleGetterEnd;
    protected final String expressionValueDocStart = docCommentStart;
    protected final String expressionValueDocEnd = docCommentEnd;
    protected final String expressionValueIndent = indentLine;
    protected final String expressionValueDecl = privateDoubleYDecl;
    protected final String expressionValueBody = yValueGetterStart;
    protected final String expressionValueCodeStart = newlineAfterY;
    protected final String expressionValueEnd = getterClose;
    protected final String dataSetElementDecl = dataSetDecl;
    protected final String statisticsDiscreteDecl = statsDiscreteDecl;
    protected final String statisticsContinuousDecl = statsContinuousDecl;
    protected final String statisticsUpdaterStart = dataUpdaterHeader;
    protected final String statisticsUpdaterCondition = updaterCondStart;
    protected final String statisticsAddStart = updaterAddStart;
    protected final String statisticsAddEnd = updaterAssignLast;
    protected final String statisticsUpdaterTail = updaterEnd;
    protected final String statisticsUpdaterEnd = updaterCloseDoc;
    protected final String statisticsValueDocEnd = docEndTagB;
    protected final String statisticsValueIndent = indentLine2;
    protected final String statisticsValueDecl = privateDoubleDecl2;
    protected final String statisticsValueBody = valueGetterBody;
    protected final String statisticsValueCodeStart = newlineC;
    protected final String statisticsValueEnd = getterCloseB;
    protected final String envelopesFieldIndent = indentLine3;
    protected final String envelopesFieldDecl = protectedDoubleArrayDecl;
    protected final String histogram2DHorizontalFromStart = newlineD;
    protected final String histogram2DHorizontalFromEnd = commaNewline;
    protected final String histogram2DHorizontalToStart = newlineE;
    protected final String histogram2DHorizontalToEnd = commaNewlineB;
    protected final String histogram2DVerticalFromStart = newlineF;
    protected final String histogram2DVerticalFromEnd = commaNewlineC;
    protected final String histogram2DVerticalToStart = newlineG;
    protected final String histogram2DVerticalToEnd = commaNewlineD;
    protected final String histogramIntervalSizeStart = newlineH;
    protected final String histogramIntervalSizeEnd = commaNewlineE;
    protected final String histogramRangeMinStart = newlineI;
    protected final String histogramRangeMinEnd = commaNewlineF;
    protected final String histogramRangeMaxStart = newlineJ;
    protected final String histogramRangeMaxEnd = commaNewlineG;
    protected final String histogramUpdaterStart = histogramUpdaterHeader;
    protected final String histogramAddStart = histogramUpdaterAdd;
    protected final String histogramAddEnd = histogramUpdaterAssign;
    protected final String histogramUpdaterTail = histogramUpdaterEnd;
    protected final String histogramValueDocEnd = histogramDocEnd;
    protected final String histogramValueIndent = indentLine4;
    protected final String histogramValueDecl = privateDoubleDecl3;
    protected final String histogramValueBody = valueGetterBody2;
    protected final String histogramValueCodeStart = newlineK;
    protected final String histogramValueEnd = getterClose2;
    protected final String axisUpdaterStart = updaterHeaderB;
    protected final String axisUpdaterCondition = updaterCondStartB;
    protected final String axisAddStart = updaterAddStartB;
    protected final String axisAddEnd = updaterAssignLastB;
    protected final String axisUpdaterTail = updaterEndB;
    protected final String axisFreezeStart = getDataXValueMethod;
    protected final String axisFreezeEnd = getterEndC;
    protected final String axisUpdaterEnd = updaterCloseB;
    protected final String axisXValueDocStart = docStartB;
    protected final String axisXValueDocEnd = docEndC;
    protected final String axisXValueIndent = indentLine5;
    protected final String axisXValueDecl = privateDoubleDecl4;
    protected final String axisXValueBody = xValueGetterBodyB;
    protected final String axisXValueCodeStart = newlineL;
    protected final String axisXValueEnd = getterCloseD;
    protected final String axisYValueDocStart = docStartC;
    protected final String axisYValueDocEnd = docEndD;
    protected final String axisYValueIndent = indentLine6;
    protected final String axisYValueDecl = privateDoubleDecl5;
    protected final String axisYValueBody = yValueGetterBodyB;
    protected final String axisYValueCodeStart = newlineM;
    protected final String axisYValueEnd = getterCloseE;
    protected final String dataElementEnd = indentLine7;
    protected final String viewAreasCommentStart = lineCommentStart;
    protected final String window3DViewAreaIndent = indentLine8;
    protected final String window3DViewAreaDecl = viewAreaDeclPrefix;
    protected final String viewAreasMethodDocStart = overrideAnnotation2;
    protected final String viewAreasMethodIndent = indentLine9;
    protected final String viewAreasMethodDecl = getViewAreasHeader;
    protected final String viewAreaPut = outputPutStart;
    protected final String automaticViewAreaPut = outputPutStartB;
    protected final String viewAreasMethodCount = getViewAreasReturn;
    protected final String viewAreasMethodEnd = getViewAreasSuper;
    protected final String fontFieldIndent = indentLine10;
    protected final String fontFieldDecl = fontDecl;
    protected final String colorFieldIndent = indentLine11;
    protected final String colorFieldDecl = colorDecl;
    protected final String fillColorFieldDecl = colorDeclB;
    protected final String lineColorFieldDecl = colorDeclC;
    protected final String textColorFieldDecl = colorDeclD;
    protected final String customColorsFieldDecl = customColorsDecl;
    protected final String customColorsEnd = customColorsClose;
    protected final String dynamicParamsDocStart = docStartD;
    protected final String dynamicParamsDocEnd = docEndE;
    protected final String dynamicParamsIndent = indentLine12;
    protected final String dynamicParamsDecl = privateVoidDecl;
    protected final String dynamicParamsEnd = methodCloseIndent;
    protected final String colorRightHandSideIndent = indentLine13;
    protected final String colorRightHandSideDecl = privateDoubleDecl6;
    protected final String colorRightHandSideBody = switchOpen;
    protected final String colorRightHandSideCaseStart = caseStart;
    protected final String colorRightHandSideCaseEnd = caseReturn;
    protected final String colorRightHandSideCodeStart = newlineN;
    protected final String colorRightHandSideCodeEnd = caseEnd;
    protected final String colorRightHandSideDefault = indexOutOfBoundsThrow;
    protected final String colorRightHandSideEnd = throwEnd2;
    protected final String shapeFieldIndent = protectedDecl;
    protected final String replicatedShapeStart = indentLine14;
    protected final String visibleCodeDocStart = docStartE;
    protected final String visibleCodeDocEnd = docEndF;
    protected final String visibleCodeIndent = indentLine15;
    protected final String visibleCodeDecl = privateBooleanDecl;
    protected final String visibleCodeBody = visibleGetterBody;
    protected final String visibleCodeStart = newlineO;
    protected final String visibleCodeEnd = visibleGetterEnd;
    protected final String staticPropertiesDocStart = docStartF;
    protected final String staticPropertiesDocEnd = docEndG;
    protected final String staticPropertiesIndent = indentLine16;
    protected final String staticPropertiesDecl = protectedDeclB;
    protected final String defaultValueIndent = indentLine17;
    protected final String staticPropertiesEnd = returnShapeEnd;
    protected final String replicationDocStart = docStartG;
    protected final String replicationDocEnd = docEndH;
    protected final String replicationIndent = indentLine18;
    protected final String replicationDecl = privateIntDecl;
    protected final String replicationBody = replicationGetterBody;
    protected final String replicationCodeStart = newlineP;
    protected final String replicationEnd = replicationGetterEnd;
    protected final String replicatedShapeFieldIndent = protectedDeclC;
    protected final String layerFieldIndent = protectedDeclD;
    protected final String layerArrayFieldIndent = privateDecl;
    protected final String layerArrayMethodStart = arrayGetterHeader;
    protected final String layerArrayMethodBody = arrayGetterBody;
    protected final String layerArrayMethodEnd = arrayGetterEnd;
    protected final String gisRegionFieldIndent = gisMultiRegionDecl;
    protected final String gisRegionMethodStart = gisMultiRegionPrivateDecl;
    protected final String gisRegionMethodBody = gisMultiRegionInit;
    protected final String gisRegionMethodEnd = gisMultiRegionClose;
    protected final String injectionMethodIndent = indentLine19;
    protected final String injectionMethodDecl = createPersistentDecl;
    protected final String speedLimitStart = doubleValueSetterStart;
    protected final String speedLimitCodeStart = tabIndent;
    protected final String speedLimitCodeEnd = valueSetterMid;
    protected final String speedLimitEnd = setMaxSpeedCall;
    protected final String transportersLimitStart = intValueSetterStart;
    protected final String transportersLimitCodeStart = tabIndentB;
    protected final String transportersLimitCodeEnd = valueSetterMidB;
    protected final String transportersLimitEnd = setMaxTransportersCall;
    protected final String bidirectionalStart = booleanValueSetterStart;
    protected final String bidirectionalCodeStart = tabIndentC2;
    protected final String bidirectionalCodeEnd = valueSetterMidC;
    protected final String bidirectionalEnd = setBidirectionalCall;
    protected final String injectionMethodSplitEnd = methodCloseIndentB;
    protected final String injectionMethodSplitIndent = indentTwo3;
    protected final String injectionMethodSplitDecl = persistentElementsDeclStart;
    protected final String injectionShapeBlockStart = openBraceIndent;
    protected final String injectionShapeBlockEnd = closeBraceIndent;
    protected final String injectionHideIndent = indentFourA;
    protected final String embeddedPresentationIndent = indentFourB;
    protected final String embeddedVisibleStart = updateDynamicPropertiesHeader;
    protected final String embeddedVisibleEnd = updateDynamicPropertiesFooter;
    protected final String replicatedShapeInitIndent = indentFourC;
    protected final String replicatedShapeClassStart = replicatedShapeClassHeader;
    protected final String replicatedShapeClassMid = getShapeClassBody;
    protected final String replicatedShapeFactoryStart = getReplicationBody;
    protected final String replicatedShapeFactoryEnd = getReplicationFooter;
    protected final String replicatedCreateMethodStart = overrideMethodHeader;
    protected final String replicatedCreateMethodBody = indentEight2;
    protected final String replicatedCreateHide = hideShapeVarLine;
    protected final String replicatedCreateSetup = returnShapeVarBlock;
    protected final String replicatedDynamicParamsStart = setShapeDynamicHeader;
    protected final String replicatedDynamicParamsMid = setShapeDynamicBody;
    protected final String replicatedDynamicParamsEnd = setShapeDynamicFooter;
    protected final String replicatedCreateEnd = anonClassEnd;
    protected final String embeddedObjectSetIndent = indentLine20;
    protected final String injectionMethodEnd = classEndBlock;
    protected final String injectionMethodsEnd = lineSeparatorCopy;
    protected final String constructorInjectionIndent = commentIndent;
    protected final String constructorInjectionDocEnd = instantiateHeader;
    protected final String constructorSearchBoundsIndent = indentFourD2;
    protected final String constructorGisNetworkIndent = tabIndent2;
    protected final String constructorRoadNetworkIndent = tabIndentB2;
    protected final String constructorLayerIndent = indentFourE2;
    protected final String constructorLayerArrayIndent = tabUnderscore;
    protected final String constructorInjectionCallIndent = createPersistentCall2;
    protected final String constructorLayerInitIndent = initializeCallPrefix;
    protected final String constructorLevelInitIndent = indentFourF2;
    protected final String constructorGisNetworkInitIndent = indentFourG2;
    protected final String constructorGisRegionIndent = indentFourH2;
    protected final String constructorPresentationStart = presentationCreate;
    protected final String constructorPresentationSuper = presentationInitCall;
    protected final String constructorLightIndent = defaultLightComment2;
    protected final String constructorLightFactory = indentSix;
    protected final String constructorSceneBackgroundIndent = backgroundColorCall;
    protected final String constructorSceneGridIndent = gridColorCall;
    protected final String constructorCameraIndent = indentFourI;
    protected final String constructorInjectionEnd = methodEndIndent;
    protected final String camerasMethodDocStart = overrideAnnotationBlock;
    protected final String camerasMethodIndent = indentTwoB;
    protected final String camerasMethodDecl = getCameras3DHeader;
    protected final String cameraPut = cameraPutPrefix;
    protected final String camerasMethodCount = getCameras3DReturn;
    protected final String camerasMethodEnd = getCameras3DSuper;
    protected final String beforeSetupBlockEnd = overrideAnnotationBlockB;
    protected final String firstSetupMethodIndent = indentTwoO;
    protected final String firstSetupMethodDecl = getPresentationShapeMethod;
    protected final String loadFromDatabaseMethodIndent = indentTwoD;
    protected final String loadFromDatabaseMethodDecl = getModelElementsShapeMethod;
    protected final String loadFromDatabaseBodyStart = initializerBlockOpen;
    protected final String tableDatabaseIfStart = tabIfOpen;
    protected final String tableDatabaseIfBody = nullCheckBlockOpen;
    protected final String tableDatabaseBuildStart = buildTableFunctionCall;
    protected final String tableDatabaseCustomValueStart = tableArgSepLine;
    protected final String tableDatabaseEnd = tableBlockClose;
    protected final String scheduleDatabaseIfStart = tabIfOpenB;
    protected final String scheduleDatabaseQueryStart = isInitializedBlock;
    protected final String scheduleDatabaseBuildStart = fillScheduleCall;
    protected final String scheduleDatabaseValueType = fillScheduleArgSepA;
    protected final String scheduleDatabaseSundayFirst = fillScheduleClassArg;
    protected final String scheduleDatabaseDaysRepeat = fillScheduleArgSepB;
    protected final String scheduleDatabaseRepeatTime = fillScheduleArgSepC;
    protected final String scheduleDatabaseIntervalsMode = fillScheduleLongArg;
    protected final String scheduleDatabaseTimeUnits = fillScheduleArgSepD;
    protected final String scheduleDatabaseInterval = fillScheduleArgSepE;
    protected final String scheduleDatabaseEnd = fillScheduleClose;
    protected final String distributionDatabaseIfStart = tabIfOpenC;
    protected final String distributionOptionsDatabaseIndent = tabTwiceIndent;
    protected final String distributionDatabaseIndent = tabTwiceIndentB;
    protected final String distributionDatabaseBuildStart = buildCustomDistributionCall;
    protected final String distributionDatabaseBuildEnd = customDistClose;
    protected final String distributionDatabaseIfEnd = indentFourO;
    protected final String loadFromDatabaseEnd = indentTwoE;
    protected final String frameWidthStart = getWindowWidthMethod;
    protected final String frameHeightStart = getWindowHeightMethod;
    protected final String frameEnd = overrideAnnotationBlockC;
    protected final String destroyMethodIndent = indentTwoF;
    protected final String destroyMethodDecl = onDestroyHeader;
    protected final String destroyBodyStart = commentFourIndent;
    protected final String databaseDestroyIndent = indentFourK;
    protected final String textFileCloseIndent = indentFourL2;
    protected final String excelFileWriteIndent = indentFourM2;
    protected final String engineDestroyIndent = indentFourN2;
    protected final String destroyAnalysisCommentStart = commentTwoIndent;
    protected final String dataSetArrayDestroyIndent = dataSetLoopHeader;
    protected final String dataSetArrayDestroyEnd = dataSetLoopFooter;
    protected final String dataSetDestroyIndent = dataSetVarPrefix;
    protected final String expressionDestroyIndent = indentFourO2;
    protected final String dataElementDestroyIndent = indentFourP;
    protected final String expressionLogIndent = logToDBCallStart;
    protected final String dataElementLogIndent = logToDBCallStartB;
    protected final String destroyMethodEnd = superOnDestroyBlock;
    protected final String additionalCodeIndent = commentTwoIndentB;
    protected final String additionalCodeStart = lineSeparatorAlias;
    protected final String additionalCodeEnd = commentTwoIndentC;
    protected final String additionalCodeTail = lineSeparatorAliasB;
    protected final String mainMethodDocStart = indentTwoG;
    protected final String mainMethodIndent = indentTwoH;
    protected final String mainMethodDecl = mainMethodHeader;
    protected final String mainMethodBody = indentFourQ;
    protected final String mainMethodNew = setArgsCall;
    protected final String mainMethodEnd = launchHostBlock;
    protected final String snapshotMethodDocStart = lineSeparatorAliasC;
    protected final String snapshotMethodIndent = indentTwoI;
    protected final String snapshotMethodDecl = readObjectHeader;
    protected final String snapshotVariableIndent = indentFourR2;
    protected final String snapshotMethodEnd = indentTwoJ;
    protected final String rngMethodDocStart = lineSeparatorAliasD;
    protected final String rngMethodDoc = overrideAnnotationBlockD;
    protected final String rngMethodIndent = indentTwoK;
    protected final String rngMethodDecl = initDefaultRngHeader;
    protected final String rngDefaultBody = setDefaultRngNewRandom;
    protected final String rngSeedStart = setSeedCallStart;
    protected final String rngCustomStart = randomGenDeclStart;
    protected final String rngCustomCodeStart = lineSeparatorAliasE;
    protected final String rngCustomEnd = setDefaultRngWithGen;
    protected final String rngMethodEnd = methodEndOverrideBlock;
    protected final String createRootIndent = indentTwoL;
    protected final String createRootDecl = publicMethodStart;
    protected final String createRootBodyStart = commentFourIndentB;
    protected final String createRootNew = returnNewStatement;
    protected final String parameterMethodIndent = overridePublicHeader;
    protected final String parameterMethodBody = methodBodyOpen;
    protected final String parameterMethodEnd = rootReturnClose;
    protected final String createRootClassEnd = indentFourS;
    protected final String createRootNoAgentStart = throwRuntimeStart;
    protected final String createRootEnd = methodEndOverrideBlockB;
    protected final String setupRootParametersIndent = indentTwoM;
    protected final String setupRootParametersDecl = setupRootParamsHeader;
    protected final String setupRootParametersBody = setupRootParamsBody;
    protected final String parameterLocalIndent = indentFourT;
    protected final String parameterDefaultStart = indentFourU;
    protected final String parameterSetStart = callOnChangeBlockOpen;
    protected final String parameterSetterIndent = indentSixA;
    protected final String parameterSetterEnd = elseBlockClose;
    protected final String parameterFieldIndent = indentSixB2;
    protected final String parameterFieldEnd = endBlockSemicolon;
    protected final String setupRootParametersEnd = closeMethodIndent;
    protected final String beforeRunDocStart = overrideAnnotationLine;
    protected final String beforeRunIndent = indentTwo2;
    protected final String beforeRunDecl = beforeRunSignature;
    protected final String beforeRunMid = beforeRunBodyStart;
    protected final String beforeRunBody = indentFour2;
    protected final String beforeRunCodeStart = lineSeparatorCopy;
    protected final String beforeRunEnd = closeMethodNewline;
    protected final String rootParameterIndent = indentTwoBeforeMethod;
    protected final String rootParameterDecl = publicMethodPrefix;
    protected final String rootParameterEnd = closeMethodBlock;
    protected final String setupEngineDocStart = javadocOpen;
    protected final String setupEngineDocEnd = javadocCloseOverride;
    protected final String setupEngineIndent = indentTwoOverride;
    protected final String setupEngineDecl = setupEngineSignature;
    protected final String absoluteAccuracyStart = setAtolPrefix;
    protected final String relativeAccuracyStart = setRtolPrefix;
    protected final String timeAccuracyStart = setTtolPrefix;
    protected final String fixedTimeStepStart = setHtolPrefix;
    protected final String diffMethodStart = setSolverOdePrefix;
    protected final String algebraicMethodStart = setSolverNaePrefix;
    protected final String mixedMethodStart = setSolverDaePrefix;
    protected final String engineNumberStart = setVMethodsPrefix;
    protected final String simultaneousEventsModeStart = setSimultaneousPrefix;
    protected final String initialTimeStart = setStartTimePrefix;
    protected final String timeUnitStart = setTimeUnitPrefix;
    protected final String startDateStart = setStartDatePrefix;
    protected final String stopDateStart = setStopDatePrefix;
    protected final String stopTimeStart = setStopTimePrefix;
    protected final String realTimeModeStart = setRealTimeModePrefix;
    protected final String realTimeScaleStart = setRealTimeScalePrefix;
    protected final String presentationDocStart = closeSetupJavadocOpen;
    protected final String presentationDocEnd = javadocCloseOverrideB;
    protected final String presentationIndent = indentThree;
    protected final String presentationDecl = setupMethodSignature;
    protected final String presentationTitleStart = setNameOpen;
    protected final String presentationTitleEnd = setNameClose;
    protected final String setupInjectionIndent = lineCommentIndent;
    protected final String setupSearchBoundsIndent = indentFourB2;
    protected final String setupGisNetworkIndent = tabIndent4;
    protected final String setupRoadNetworkIndent = tabIndentB3;
    protected final String setupLayerIndent = indentFourC2;
    protected final String setupLayerArrayIndent = tabUnderscore2;
    protected final String setupInjectionCallIndent = createPersistentCall;
    protected final String setupLayerInitIndent = initializeTab;
    protected final String setupLevelInitIndent = indentFourD;
    protected final String setupGisNetworkInitIndent = indentFourE;
    protected final String setupGisRegionIndent = indentFourF;
    protected final String setupPresentationStart = presentationGroupNew;
    protected final String setupPresentationSuper = presentationInitCall2;
    protected final String setupLightIndent = defaultLightComment;
    protected final String setupLightFactory = indentSix4;
    protected final String setupSceneBackgroundIndent = setBackgroundColorCall;
    protected final String setupSceneGridIndent = setGridColorCall;
    protected final String setupCameraIndent = indentFourG;
    protected final String connectBodyStart = lineSeparatorD;
    protected final String databaseConnectIndent = lineCommentIndentB;
    protected final String databaseConnectMid = indentFourH;
    protected final String excelFileReadIndent = indentFourI2;
    protected final String connectBodyEnd = lineSeparatorE;
    protected final String queriesExecuteStart = lineSeparatorF;
    protected final String queryExecuteIndent = indentFourJ2;
    protected final String createInjectionIndent = lineCommentIndentC;
    protected final String createSearchBoundsIndent = indentFourK2;
    protected final String createGisNetworkIndent = tabIndentC;
    protected final String createRoadNetworkIndent = tabIndentD;
    protected final String createLayerIndent = indentFourL;
    protected final String createLayerArrayIndent = tabUnderscoreB;
    protected final String createInjectionCallIndent = createPersistentCallB;
    protected final String createLayerInitIndent = initializeTabB;
    protected final String createLevelInitIndent = indentFourM;
    protected final String createGisNetworkInitIndent = indentFourN;
    protected final String createGisRegionIndent = indentFourO2;
    protected final String createPresentationStart = presentationGroupNewB;
    protected final String createPresentationSuper = presentationInitCallB;
    protected final String createLightIndent = defaultLightCommentB;
    protected final String createLightFactory = indentSixB;
    protected final String createSceneBackgroundIndent = setBackgroundColorCallB;
    protected final String createSceneGridIndent = setGridColorCallB;
    protected final String createCameraIndent = indentFourP2;
    protected final String startInjectionIndent = lineCommentIndentD;
    protected final String startSearchBoundsIndent = indentFourQ2;
    protected final String startGisNetworkIndent = tabIndentE;
    protected final String startRoadNetworkIndent = tabIndentF;
    protected final String startLayerIndent = indentFourR;
    protected final String startLayerArrayIndent = tabUnderscoreC;
    protected final String startInjectionCallIndent = createPersistentCallC;
    protected final String startLayerInitIndent = initializeTabC;
    protected final String startLevelInitIndent = indentFourS2;
    protected final String startGisNetworkInitIndent = indentFourT2;
    protected final String startGisRegionIndent = indentFourU2;
    protected final String startPresentationStart = presentationGroupNewC;
    protected final String startPresentationSuper = presentationInitCallC;
    protected final String startLightIndent = defaultLightCommentC;
    protected final String startLightFactory = indentSixC;
    protected final String startSceneBackgroundIndent = setBackgroundColorCallC;
    protected final String startSceneGridIndent = setGridColorCallC;
    protected final String startCameraIndent = indentFourV;
    protected final String iconDescriptionStart = iconGroupNew;
    protected final String collectionInitializerIndent = addAllCall;
    protected final String collectionInitializerCodeStart = lineSeparatorG;
    protected final String collectionInitializerEnd = closeAddAll;
    protected final String zoomAndPanningStart = zoomPanningCall;
    protected final String developerPanelStart = developerPanelCall;
    protected final String developerPanelOnStartStart = developerPanelVisibleCall;
    protected final String controlDefaultIndent = indentFourW;
    protected final String loadRootFromSnapshotStart = loadRootFromSnapshotCall;
    protected final String initialSetupIndent = indentFourX;
    protected final String initialSetupCodeStart = lineSeparatorH;
    protected final String bypassInitialScreenCall = runAndShowRootCall;
    protected final String setupEnd = closeMethodNewlineB;
    protected final String afterRunMethodDocStart = overrideAnnotationB;
    protected final String afterRunMethodIndent = indentTwoB2;
    protected final String afterRunMethodDecl = onEngineFinishedSignature;
    protected final String replicatedChartLoopStart = forLoopStart;
    protected final String replicatedChartUpdateStart = indentEight3;
    protected final String replicatedChartUpdateEnd = updateDataLoopEnd;
    protected final String chartUpdateIndent = indentSixD;
    protected final String dataUpdateIndent = indentSixE;
    protected final String afterRunCodeDocStart = lineCommentIndentE;
    protected final String afterRunCodeDocEnd = lineSeparatorI;
    protected final String afterRunCodeStart = lineSeparatorJ;
    protected final String afterRunMethodEnd = closeMethodNewlineC;
    protected final String beforeEachRunDocStart = overrideAnnotationC;
    protected final String beforeEachRunIndent = indentTwoC2;
    protected final String beforeEachRunDecl = resetSignature;
    protected final String beforeEachRunCodeStart = lineSeparatorK;
    protected final String beforeEachRunEnd = closeMethodNewlineD;
    protected final String classEndStart = closeClassBrace;
    protected final String classEnd = lineSeparatorL;

    // The fragments of generate's helper, ArgumentWriter, under its names: in no piece of this class;
    // the texts stand, in the same order, in 011 EnumSwitchMaps (a copy of this template's fragments).
    protected final String setterCallPrefix = lineSeparator + "    ";
    protected final String setterArgPrefix = lineSeparator;
    protected final String setterCallSuffix = lineSeparator + ");";
    protected final String rangeBlockStart = lineSeparator + "    {";
    protected final String rangeMinIndent = lineSeparator + "      ";
    protected final String rangeMinDeclaration = lineSeparator + "      double _min = ";
    protected final String rangeMinValuePrefix = lineSeparator;
    protected final String rangeMaxIndent = lineSeparator + "      ";
    protected final String rangeMaxDeclaration = lineSeparator + "      double _max = ";
    protected final String rangeMaxValuePrefix = lineSeparator;
    protected final String rangeSetterIndent = lineSeparator + "      ";
    protected final String rangeSetterCall = "setRange( _min, _max );" + lineSeparator + "    }";
    protected final String defaultSetterCallPrefix = lineSeparator + "    ";
    protected final String defaultSetterArgPrefix = lineSeparator;
    protected final String defaultSetterCallSuffix = lineSeparator + ");";
    protected final String visibleBlockStart = lineSeparator + "    boolean _visible = ";
    protected final String visibleCodePrefix = lineSeparator;
    protected final String visibleCodeSuffix = lineSeparator + ";";
    protected final String visibleSetterIndent = lineSeparator + "    ";
    protected final String visibleSetterCall = "setVisible( _visible );" + lineSeparator + " \tif ( _visible ) {";
    protected final String pointDxLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String pointDxLoopHeader = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String pointDxCodePrefix = lineSeparator;
    protected final String pointDxLoopEnd = lineSeparator + ");" + lineSeparator + "     }";
    protected final String pointDyLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String pointDyLoopHeader = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String pointDyCodePrefix = lineSeparator;
    protected final String pointDyLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String pointDzLoopStart = lineSeparator + "    for (int indexPt = 0; indexPt < ";
    protected final String pointDzLoopHeader = "getNPoints(); indexPt++) {" + lineSeparator + "      ";
    protected final String pointDzCodePrefix = lineSeparator;
    protected final String pointDzLoopEnd = lineSeparator + ");" + lineSeparator + "    }";
    protected final String progressStringBlockStart = lineSeparator + "    {" + lineSeparator + "      double value = ";
    protected final String progressPercentPrefix = "getValue();" + lineSeparator + "      int percent = ";
    protected final String progressStringBlockEnd = lineSeparator + "    }";
    protected final String visibleBlockEnd = lineSeparator + " \t}";
    protected final String paramDeclarationIndent = lineSeparator;
    protected final String paramAssignmentIndent = lineSeparator;
    protected final String paramValuePrefix = lineSeparator;
    protected final String paramValueSuffix = lineSeparator;
    protected final String paramConvertIndent = lineSeparator;
    protected final String paramReturnIndent = lineSeparator;
    protected final String unitVariableIndent = lineSeparator;
    protected final String unitValuePrefix = lineSeparator;
    protected final String unitValueSuffix = lineSeparator;
    protected final String unitConvertIndent = lineSeparator;
    protected final String propertyVariableIndent = lineSeparator;
    protected final String propertyUnitValueIndent = lineSeparator;
    protected final String propertyValuePrefix = lineSeparator;
    protected final String propertyValueSuffix = lineSeparator;
    protected final String propertyConvertIndent = lineSeparator;
    protected final String propertyReturnIndent = lineSeparator;
    protected final String parameterTypePrefix = lineSeparator;
    protected final String controlArraySetPrefix = lineSeparator + "\t\t\t";
    protected final String controlParameterSetPrefix = lineSeparator + "        ";
    protected final String controlAssignPrefix = lineSeparator + "        ";
    protected final String controlActionIndent = lineSeparator + "          ";
    protected final String controlActionCodePrefix = lineSeparator;
    protected final String controlActionEnd = lineSeparator + ";}";
    protected final String colorFieldDeclaration = lineSeparator + "  protected static final Color _";
    protected final String receiverOverride = lineSeparator + "  @Override";
    protected final String receiverIndent = lineSeparator + "  ";
    protected final String receiverDeclaration = lineSeparator + "  public void ";
    protected final String receiverSuperCall = lineSeparator + "    super.onReceive( _msg_xjal, _sender_xjal );";
    protected final String receiverMessageIndent = lineSeparator + "    ";
    protected final String receiverMessageTypePrefix = lineSeparator;
    protected final String receiverSenderIndent = lineSeparator + "    ";
    protected final String receiverSenderCast = "_sender_xjal;" + lineSeparator + "    ";
    protected final String receiverCodePrefix = lineSeparator;
    protected final String receiverFireEventPrefix = lineSeparator + "    ";
    protected final String receiverEnd = lineSeparator + "  }" + lineSeparator;
    protected final String customModifierPrefix = lineSeparator;
    protected final String unitPropertyIndent = lineSeparator;
    protected final String unitPropertyCodePrefix = lineSeparator;
    protected final String unitPropertyCodeSuffix = lineSeparator;
    protected final String unitPropertyConvertIndent = lineSeparator;
    protected final String codePropertyIndent = lineSeparator;
    protected final String codePropertyCodePrefix = lineSeparator;
    protected final String codePropertyCodeSuffix = lineSeparator;
    protected final String straightSegmentStart = lineSeparator + "   new MarkupSegmentLine( ";
    protected final String curvedSegmentStart = lineSeparator + "   new MarkupSegmentArc( ";
    protected final String firstControlPointPrefix = "," + lineSeparator + "\t\t";
    protected final String secondControlPointPrefix = lineSeparator + "\t\t";
    protected final String missingControlPointPrefix = lineSeparator + "\t\t";

    /**
     * The case number of each random number generation type in generate's switch: the default
     * generator 1, a fixed seed 2, the user's generator 3. The other switches use CodeTemplates'
     * tables.
     */
    static int[] randomGenerationTypeSwitchTable() {
        int[] table = cachedIndexesA;
        if (table == null) {
            table = new int[RandomNumberGenerationType.values().length];
            table[RandomNumberGenerationType.randomSeed.ordinal()] = 1;
            table[RandomNumberGenerationType.fixedSeed.ordinal()] = 2;
            table[RandomNumberGenerationType.customGenerator.ordinal()] = 3;
            cachedIndexesA = table;
        }
        return table;
    }

    /**
     * Returns the full class source. The markers list receives the positions of user-written code
     * spans, and flags choose optional members such as main and the snapshot hook.
     */
    public String generate(SimulationExperiment experiment, List<ISourceMarker> markers, long flags) {
        StringBuffer code = new StringBuffer();
        Model model = experiment.getModel();
        String packageName = ModelCodegenUtils.getExperimentPrefix((AbstractModelElement) experiment);
        class TextRollback {
            int mark = 0;
            boolean kept = false;

            void reset() {
                mark = code.length();
                kept = false;
            }

            void keep() {
                kept = true;
            }

            boolean discardIfUnkept() {
                boolean wasKept = kept;
                if (!kept) {
                    code.delete(mark, code.length());
                }
                reset();
                return wasKept;
            }
        }
        new TextRollback();
        CodePlaceWriter markerWriter = new CodePlaceWriter(this, code, markers, flags, model);
        ArgumentWriter argWriter = new ArgumentWriter(this, code, markerWriter, flags, markers);
        code.append("package ");
        code.append(model.getJavaPackageName());
        code.append(semicolonNewline2);
        code.append(packageLineBreak);
        code.append(ImportsGenerator.DEFAULT.generateImports(model, packageName));
        ExperimentModelTimeProperties modelProps = experiment.getModelTimeProperties();
        SimulationExperimentPresentationProperties presProps = experiment.getPresentationProperties();
        // Without a top-level agent class the root type defaults to Agent, and the generated
        // createRoot throws with a message instead.
        String agentName = experiment.getActiveObjectClass() != null ? experiment.getActiveObjectClass().getName() : "Agent";
        IGenericParamHolder genericHolder = (IGenericParamHolder) EmptyGenericParamHolder.INSTANCE;
        code.append(importsLineBreak);
        if (experiment.getImportText() != null) {
            // A marker spans the user text plus one trailing space, so user code can be mapped
            // back to its model element.
            markerWriter.beginPlace(experiment, "Import");
            code.append(importTextStart);
            code.append(experiment.getImportText());
            code.append(" ");
            markerWriter.endPlace();
            code.append(importTextEnd);
        }
        code.append(classLineBreak);
        appendElementPrefix(code, experiment, 0);
        code.append(classDeclarationStart);
        code.append(experiment.getName());
        code.append(" extends ExperimentSimulation<");
        code.append(agentName);
        code.append("> {");
        AbstractContainerElement containerElement = experiment;
        ActiveObjectClass superClass = containerElement instanceof ActiveObjectClass
                ? (ActiveObjectClass) ModelUtilities.getSuperClass((ActiveObjectClass) containerElement) : null;
        List emptyList = Collections.emptyList();
        List plainVariables = ModelCodegenUtils.sortedPlainVariables((Collection) experiment.getPlainVariables());
        List collectionVariables = ModelUtilities.filterIgnored(experiment.getCollectionVariables());
        List functions = ModelUtilities.filterIgnored(experiment.getFunctions());
        List tableFunctions = ModelUtilities.filterIgnored(experiment.getTableFunctions());
        List customDistributions = ModelUtilities.filterIgnored(experiment.getCustomDistributions());
        code.append(memberIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(commandLineArgsBlock);
        if (!containerElement.getDatabases().isEmpty()) {
            code.append(commentLinePrefix);
            code.append(CodegenMessages.DATABASES_SECTION);
            for (Database database : (List<Database>) (List) containerElement.getDatabases()) {
                if (database.isExcludeFromBuild()) {
                    continue;
                }
                code.append(databaseDecl);
                code.append(database.getName());
                code.append(" = new Database( this, \"");
                code.append(database.getName());
                code.append("\", ");
                // Any database type that does not map to one of the three cases throws, naming
                // that type.
                switch (CodeTemplates.databaseTypeSwitchTable()[database.getDatabaseType().ordinal()]) {
                    case 1:
                        {
                            // Without a resource, null is passed as the file name; the login is
                            // always null in this case.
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
                        }
                    case 2:
                        {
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
                        }
                    case 3:
                        {
                            code.append(ModelCodegenUtils.getJdbcDriverName(database));
                            code.append(", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(database.getConnectionURL()));
                            code.append("\", ");
                            code.append(ModelCodegenUtils.quoteOrNull(ModelUtilities.prepareUserTextForCodegen(database.getLogin())));
                            code.append(", ");
                            code.append(ModelCodegenUtils.charArrayLiteral(database.getPassword()));
                            break;
                        }
                    default:
                        throw new IllegalStateException(new StringBuilder("Unsupported Database Type: ")
                                .append(database.getDatabaseType()).toString());
                }
                code.append(" );");
            }
            code.append(databasesLineBreak);
        }
        if (!containerElement.getQueries().isEmpty()) {
            code.append(commentPrefixTwo);
            code.append(CodegenMessages.QUERIES_SECTION);
            for (Query query : (List<Query>) (List) containerElement.getQueries()) {
                if (query.isExcludeFromBuild()) {
                    continue;
                }
                code.append(queryDecl);
                code.append(query.getName());
                code.append(" = new Query( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(query.getName()));
                code.append("\", ");
                if (query.getDatabaseCode() != null) {
                    markerWriter.beginPlace(query, "Table Statement Element Database Code");
                    code.append(queryDatabaseCodeStart);
                    code.append(query.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(commaSeparator2);
                } else {
                    code.append("null, ");
                }
                code.append(query.getQueryType() == QueryTypeEnum.TABLE);
                code.append(", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(query.getQueryType() == QueryTypeEnum.TABLE
                        ? query.getTableName() : query.getSqlStatement()));
                code.append("\"");
                if (query.isMapping()) {
                    code.append(", new String[][] {");
                    for (Pair pair : (List<Pair>) (List) query.getMappingList()) {
                        code.append(mappingPairStart);
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) pair.getFirst()));
                        code.append("\", \"");
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) pair.getSecond()));
                        code.append("\" },");
                    }
                    // For a mapping query, the row factory body depends on the mapping type. A
                    // replicated embedded object gets an instantiate-and-setup sequence; a
                    // resolved collection gets a new element added to that collection. Anything
                    // else gets a body that throws at run time.
                    code.append(insertRowMethodBlock);
                    switch (CodeTemplates.queryMappingTypeSwitchTable()[query.getMappingType().ordinal()]) {
                        case 1:
                            {
                                ItemReference embeddedObjectReference = query.getEmbeddedObjectReference();
                                if (embeddedObjectReference != null && embeddedObjectReference.isResolved()
                                        && ModelUtilities.isReplicated((EmbeddedObject) (Object) embeddedObjectReference.getElement())) {
                                    String fieldName = embeddedObjectReference.getElementName();
                                    String embeddedType = ((EmbeddedObject) (Object) embeddedObjectReference.getElement())
                                            .getFullJavaTypeName();
                                    code.append(indexDecl);
                                    code.append(fieldName);
                                    code.append(".size();");
                                    code.append(indentSix3);
                                    code.append(embeddedType);
                                    code.append(" element = instantiate_");
                                    code.append(query.getEmbeddedObjectReference().getElementName());
                                    code.append(setupParametersCall);
                                    code.append(fieldName);
                                    code.append(registerCall);
                                    break;
                                }
                                code.append(throwUnsupported);
                                code.append(CodegenMessages.MISSING_REPLICATED_AGENT);
                                code.append("\");");
                                break;
                            }
                        case 2:
                            {
                                ItemReference collectionReference = query.getCollectionReference();
                                if (collectionReference != null && collectionReference.isResolved()) {
                                    code.append(collectionItemIndent);
                                    code.append(((CollectionVariable) (Object) collectionReference.getElement())
                                            .getElementClass());
                                    code.append(" item = new ");
                                    code.append(((CollectionVariable) (Object) collectionReference.getElement())
                                            .getElementClass());
                                    code.append("();");
                                    code.append(collectionItemIndentAfter);
                                    code.append(collectionReference.getElementName());
                                    code.append(addItemCall);
                                    break;
                                }
                                code.append(throwUnsupportedCollectionCreate);
                                code.append(CodegenMessages.MISSING_COLLECTION);
                                code.append("\");");
                                break;
                            }
                        default:
                            throw new IllegalStateException(new StringBuilder("Unsupported Query Mapping Type: ")
                                    .append(query.getMappingType()).toString());
                    }
                    code.append(registerBlock);
                    // Second switch on the same mapping type, emitting the body of
                    // registerNewRowElement_xjal. Its cases must stay aligned with the factory
                    // switch above.
                    switch (CodeTemplates.queryMappingTypeSwitchTable()[query.getMappingType().ordinal()]) {
                        case 1:
                            {
                                ItemReference embeddedObjectReference = query.getEmbeddedObjectReference();
                                if (embeddedObjectReference != null && embeddedObjectReference.isResolved()
                                        && ModelUtilities.isReplicated((EmbeddedObject) (Object) embeddedObjectReference.getElement())) {
                                    String fieldName = embeddedObjectReference.getElementName();
                                    String embeddedType = ((EmbeddedObject) (Object) embeddedObjectReference.getElement())
                                            .getFullJavaTypeName();
                                    code.append(objectIndent);
                                    code.append(embeddedType);
                                    code.append(" object = (");
                                    code.append(embeddedType);
                                    code.append(createObjectPrefix);
                                    code.append(fieldName);
                                    code.append("_xjal( object, ");
                                    code.append(fieldName);
                                    code.append(createAndStartSuffix);
                                    break;
                                }
                                code.append(throwUnsupportedEmbeddedRegister);
                                code.append(CodegenMessages.MISSING_REPLICATED_AGENT);
                                code.append("\");");
                                break;
                            }
                        // A collection mapping needs no registration step, because the factory
                        // already added the item to the collection.
                        case 2:
                            break;
                        default:
                            throw new IllegalStateException(new StringBuilder("Unsupported Query Mapping Type: ")
                                    .append(query.getMappingType()).toString());
                    }
                    code.append(closeBlockBrace);
                    markerWriter.insertCodePlace(query, 2, true, false);
                    code.append(closeAnonymousClass);
                    // The anonymous class is closed by the fragment above, so the plain " );"
                    // ending below must be skipped.
                    continue;
                }
                code.append(" );");
            }
            code.append(queriesLineBreak);
        }
        if (!containerElement.getTables().isEmpty()) {
            code.append(commentPrefixThree);
            code.append(CodegenMessages.TABLES_SECTION);
            for (KeyValueTable table : (List<KeyValueTable>) (List) containerElement.getTables()) {
                if (table.isExcludeFromBuild()) {
                    continue;
                }
                code.append(keyValueTableDecl);
                code.append(CodegenUtil.columnJavaType(table.getKeyColumnType()));
                code.append(", ");
                code.append(CodegenUtil.columnJavaType(table.getValueColumnType()));
                code.append("> ");
                code.append(table.getName());
                code.append(" = new KeyValueTable<");
                code.append(CodegenUtil.columnJavaType(table.getKeyColumnType()));
                code.append(", ");
                code.append(CodegenUtil.columnJavaType(table.getValueColumnType()));
                code.append(">( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getName()));
                code.append("\", ");
                if (table.getDatabaseCode() != null) {
                    markerWriter.beginPlace(table, "Table Statement Element Database Code");
                    code.append(tableDatabaseCodeStart);
                    code.append(table.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(commaSpaceEleven);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getTableName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getKeyColumnName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(table.getValueColumnName()));
                code.append("\" );");
            }
            code.append(tablesLineBreak);
        }
        if (!containerElement.getInserts().isEmpty()) {
            code.append(commentPrefixFour);
            code.append(CodegenMessages.INSERTS_SECTION);
            for (Insert insert : (List<Insert>) (List) containerElement.getInserts()) {
                if (insert.isExcludeFromBuild()) {
                    continue;
                }
                code.append(insertDecl);
                code.append(insert.getName());
                code.append(" = new Insert( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(insert.getName()));
                code.append("\", ");
                if (insert.getDatabaseCode() != null) {
                    markerWriter.beginPlace(insert, "Table Statement Element Database Code");
                    code.append(insertDatabaseCodeStart);
                    code.append(insert.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(commaSpaceTwelve);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(insert.getTableName()));
                code.append("\", new String[] {");
                List pairList = insert.getMappingList();
                for (int i = 0; i < pairList.size(); i++) {
                    // The first array holds the column names and the second the value expressions
                    // as quoted text. The evaluate method below writes the same expressions raw
                    // into values[i], so index i ties a column to its value.
                    code.append(fourSpaceQuote);
                    code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(i)).getFirst()));
                    code.append("\",");
                }
                code.append(closeArrayOpen);
                for (int i = 0; i < pairList.size(); i++) {
                    code.append(fourSpaceQuoteTwo);
                    code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(i)).getSecond()));
                    code.append("\",");
                }
                code.append(evaluateValuesDecl);
                code.append(insert.getName());
                code.append(insertEvaluateValuesCall);
                markerWriter.insertCodePlace(insert, 3, true, false);
                code.append(insertClassEnd);
                code.append(insertEvaluateMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(insertEvaluateMethodDecl);
                code.append(insert.getName());
                code.append("_evaluateValues(Object[] values) {");
                for (int i = 0; i < pairList.size(); i++) {
                    code.append(insertValueAssignStart);
                    code.append(i);
                    code.append(" ] = ");
                    // The expression is inserted unquoted as Java code, unlike the quoted copy in
                    // the string array above.
                    code.append((String) ((Pair) pairList.get(i)).getSecond());
                    code.append(insertValueAssignEnd);
                }
                code.append(insertEvaluateMethodEnd);
            }
            code.append(insertsLineBreak);
        }
        if (!containerElement.getUpdates().isEmpty()) {
            code.append(updatesCommentStart);
            code.append(CodegenMessages.UPDATES_SECTION);
            for (Update update : (List<Update>) (List) containerElement.getUpdates()) {
                if (update.isExcludeFromBuild()) {
                    continue;
                }
                code.append(updateDecl);
                code.append(update.getName());
                code.append(" = new Update( \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getName()));
                code.append("\", ");
                if (update.getDatabaseCode() != null) {
                    markerWriter.beginPlace(update, "Table Statement Element Database Code");
                    code.append(updateDatabaseCodeStart);
                    code.append(update.getDatabaseCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(updateDatabaseCodeEnd);
                } else {
                    code.append("null, ");
                }
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getTableName()));
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(update.getKeyColumn()));
                code.append("\", new String[][] {");
                List mappingTables = update.getMappingTables();
                // Each mapping table contributes one row of column names. In the evaluate method
                // below, keyValues[i] and updateValues[i][j] use the same i and j order.
                for (int i = 0; i < mappingTables.size(); i++) {
                    code.append(updateMappingRowStart);
                    List pairList = ((MappingTable) mappingTables.get(i)).getMappingList();
                    for (int j = 0; j < pairList.size(); j++) {
                        code.append("\"");
                        code.append(ModelUtilities.prepareUserTextForCodegen((String) ((Pair) pairList.get(j))
                                .getFirst()));
                        code.append("\", ");
                    }
                    code.append(" },");
                }
                code.append(updateArgumentsEnd);
                code.append(update.getName());
                code.append(updateEvaluateValuesCall);
                markerWriter.insertCodePlace(update, 3, true, false);
                code.append(updateClassEnd);
                code.append(updateEvaluateMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(updateEvaluateMethodDecl);
                code.append(update.getName());
                code.append("_evaluateValues(Object[] keyValues, Object[][] updateValues) {");
                for (int i = 0; i < mappingTables.size(); i++) {
                    MappingTable table = (MappingTable) mappingTables.get(i);
                    code.append(updateKeyValueAssignStart);
                    code.append(i);
                    code.append(" ] = ");
                    code.append(table.getKeyValue());
                    code.append(updateKeyValueAssignEnd);
                    List pairList = table.getMappingList();
                    for (int j = 0; j < pairList.size(); j++) {
                        code.append(updateValueAssignStart);
                        code.append(i);
                        code.append(" ][ ");
                        code.append(j);
                        code.append(" ] = ");
                        code.append((String) ((Pair) pairList.get(j)).getSecond());
                        code.append(updateValueAssignEnd);
                    }
                }
                code.append(updateEvaluateMethodEnd);
            }
            code.append(updatesLineBreak);
        }
        if (!containerElement.getTextFiles().isEmpty()) {
            code.append(textFilesCommentStart);
            code.append(CodegenMessages.TEXT_FILES_SECTION);
            for (TextFile textFile : (List<TextFile>) (List) containerElement.getTextFiles()) {
                if (textFile.isExcludeFromBuild()) {
                    continue;
                }
                code.append(textFileDecl);
                code.append(textFile.getName());
                code.append(" = new TextFile( this, \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(containerElement)));
                code.append("\", ");
                switch (CodeTemplates.textFileTypeSwitchTable()[textFile.getType().ordinal()]) {
                    case 1:
                        {
                            code.append(textFile.getMode().getEngineConstant());
                            code.append(", \"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getFileName()));
                            code.append("\"");
                            break;
                        }
                    case 2:
                        {
                            code.append("createURL_xjal(\"");
                            code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getUrl()));
                            code.append("\")");
                            break;
                        }
                    default:
                        throw new IllegalStateException(new StringBuilder("Unsupported TextFile Type: ")
                                .append(textFile.getType()).toString());
                }
                code.append(", ");
                if (textFile.getCharsetName() == null) {
                    code.append("null");
                } else {
                    code.append("\"");
                    code.append(ModelUtilities.prepareUserTextForCodegen(textFile.getCharsetName()));
                    code.append("\"");
                }
                code.append(", ");
                code.append(ModelCodegenUtils.charArrayLiteral(textFile.getSeparators()));
                code.append(" );");
            }
            code.append(textFilesLineBreak);
        }
        if (!containerElement.getExcelFiles().isEmpty()) {
            String ownerName = ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getPackagePath(containerElement));
            code.append(excelFilesCommentStart);
            code.append(CodegenMessages.EXCEL_FILES_SECTION);
            for (ExcelFile excelFile : (List<ExcelFile>) (List) containerElement.getExcelFiles()) {
                if (excelFile.isExcludeFromBuild()) {
                    continue;
                }
                code.append(excelFileDecl);
                code.append(excelFile.getName());
                code.append(" = new ExcelFile( ");
                code.append(containerElement.getName());
                code.append(".this, \"");
                code.append(ownerName);
                code.append("\", \"");
                code.append(ModelUtilities.prepareUserTextForCodegen(excelFile.getFileName()));
                code.append("\", ");
                code.append(excelFile.isSaveInSnapshot());
                code.append(" );");
            }
            code.append(excelFilesLineBreak);
        }
        List analysisDataElements = ModelUtilities.filterIgnored(containerElement.getAnalysisDataElements());
        List datasetExpressions = ModelCodegenUtils.getDatasetCharts(containerElement);
        // These auto-updating elements are updated after each run in the method generated near the
        // end.
        List autoUpdateElements = new ArrayList<>(analysisDataElements.size() + datasetExpressions.size());
        Iterator dataIterator = new MultiListIterator(new Iterable[]{analysisDataElements, datasetExpressions});
        while (dataIterator.hasNext()) {
            IDataUpdatingElement dataElement = (IDataUpdatingElement) dataIterator.next();
            if (dataElement.isAutoUpdate()) {
                autoUpdateElements.add(dataElement);
            }
        }
        code.append(ownerMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(ownerMethodDecl);
        code.append(containerElement.getName());
        code.append(ownerMethodEnd);
        code.append(internalMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(internalMethodDecl);
        markerWriter.startBlock();
        code.append(plainVariablesCommentStart);
        code.append(CodegenMessages.PLAIN_VARIABLES_SECTION);
        for (PlainVariable variable : (List<PlainVariable>) plainVariables) {
            markerWriter.markBlockUsed();
            appendDescription(code, variable);
            code.append(plainVariableDeclStart);
            if (variable.getAccessType() != AccessTypeEnum.defaultAccess) {
                code.append(variable.getAccessType());
                code.append(" ");
            }
            if (variable.isStaticVariable()) {
                code.append("static ");
            }
            if (variable.isConstant()) {
                code.append("final ");
            }
            // Non-static variables not saved in a snapshot are marked transient.
            if (!variable.isStaticVariable() && !variable.isSaveInSnapshot()) {
                code.append("transient ");
            }
            // The declared type is written as typed when it is non-blank or the generation mode is
            // 0; otherwise the variable is typed as Object.
            if (variable.getType() != null && variable.getType().trim().length() > 0
                    || experiment.getGenerationMode() == 0) {
                markerWriter.beginPlace(variable, "Type");
                code.append(plainVariableTypeStart);
                code.append(variable.getType());
                code.append(" ");
                markerWriter.endPlace();
                code.append(plainVariableTypeEnd);
            } else {
                code.append("Object");
            }
            code.append(" ");
            code.append(variable.getName());
            // the object model holds no value (null) for a variable without an initial value
            if (variable.getInitialValue() != null && variable.getInitialValue().getCode() != null) {
                code.append(" = ");
                code.append(CommonCodegenUtils.processArrayInitializer(variable.getInitialValue(), variable.getType()));
                markerWriter.beginPlace(variable, "Initial Value");
                code.append(plainVariableInitialValueStart);
                code.append(variable.getInitialValue().getCode());
                code.append(" ");
                markerWriter.endPlace();
                code.append(";");
                continue;
            }
            // A constant without an initial value gets its type's Java default plus a note,
            // because a final field must be assigned.
            if (variable.isConstant()) {
                code.append(" = ");
                code.append(ModelUtilities.getJavaDefaultValue(variable.getType()));
                code.append("; // ");
                code.append(CodegenMessages.UNINITIALIZED_CONSTANT);
                continue;
            }
            code.append(";");
        }
        code.append(plainVariablesEnd);
        markerWriter.endBlock();
        code.append(collectionVariablesCommentStart);
        code.append(CodegenMessages.COLLECTION_VARIABLES_SECTION);
        for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
            markerWriter.markBlockUsed();
            appendDescription(code, variable);
            code.append(collectionVariableDeclStart);
            if (variable.getAccessType() != AccessTypeEnum.defaultAccess) {
                code.append(variable.getAccessType());
                code.append(" ");
            }
            if (variable.isStaticVariable()) {
                code.append("static ");
            }
            boolean markCollectionClass = isCustomCollection(variable);
            if (markCollectionClass) {
                markerWriter.beginPlace(variable, "Collection Class");
            }
            code.append(collectionClassStart);
            code.append(variable.getCollectionClass());
            code.append(" ");
            if (markCollectionClass) {
                markerWriter.endPlace();
            }
            if (variable.getElementClass() != null) {
                code.append("<");
                markerWriter.beginPlace(variable, "Element Class");
                code.append(elementClassStart);
                code.append(variable.getElementClass());
                code.append(" ");
                markerWriter.endPlace();
                // Map collection classes take a second type argument, which is Object when no
                // value class is set.
                if (ModelUtilities.COLLECTION_VARIABLE_MAP_CLASSES.contains(variable.getCollectionClass())) {
                    code.append(", ");
                    if (variable.getValueElementClass() != null) {
                        markerWriter.beginPlace(variable, "Value Element Class");
                        code.append(valueElementClassStart);
                        code.append(variable.getValueElementClass());
                        code.append(" ");
                        markerWriter.endPlace();
                    } else {
                        code.append("Object");
                    }
                }
                code.append(">");
            }
            code.append(" ");
            code.append(variable.getName());
            code.append(" = new ");
            code.append(variable.getCollectionClass());
            ModelCodegenUtils.appendCollectionTypeParameters(code, variable);
            code.append("();");
        }
        code.append(collectionVariablesEnd);
        markerWriter.endBlock();
        if (!functions.isEmpty()) {
            code.append(functionsCommentStart);
            code.append(CodegenMessages.FUNCTIONS_SECTION);
            for (Function function : (List<Function>) functions) {
                code.append(functionIndent);
                appendDescription(code, function);
                argWriter.appendCustomModifier(function);
                code.append(functionModifiersStart);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                // The method is void when the return modifier is VOID or the return type is blank.
                if (function.getReturnModificator() != ReturnModificatorEnum.VOID && function.getReturnType() != null
                        && function.getReturnType().trim().length() > 0) {
                    markerWriter.beginPlace(function, "ReturnType");
                    code.append(returnTypeStart);
                    code.append(function.getReturnType());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(returnTypeEnd);
                } else {
                    code.append("void");
                }
                code.append(" ");
                code.append(function.getName());
                code.append("( ");
                argWriter.appendTypedParameters(function.getArguments(), false, false);
                code.append(" ) { ");
                if (function.getBody() != null) {
                    code.append(functionBodyLineBreak);
                    markerWriter.beginPlace(function, "Body");
                    code.append(functionBodyStart);
                    code.append(function.getBody());
                    code.append(" ");
                    markerWriter.endPlace();
                }
                code.append(functionEnd);
            }
        }
        if (!tableFunctions.isEmpty()) {
            code.append(tableFunctionsCommentStart);
            code.append(CodegenMessages.TABLE_FUNCTIONS_SECTION);
            // One list is reused across functions: filled and sorted per function, then cleared
            // after use. Arguments and values are both written from the same sorted list, so pair
            // k stays aligned in the two arrays.
            List sortedValues = new ArrayList<>();
            for (TableFunction function : (List<TableFunction>) tableFunctions) {
                sortedValues.addAll(function.getValues());
                Collections.sort(sortedValues);
                code.append(tableFunctionIndent);
                // A database-loaded table function gets neither array and is declared without
                // final or an initializer. The database-loading method generated later assigns it.
                boolean loadFromDatabase = function.isLoadFromDatabase();
                if (!loadFromDatabase) {
                    code.append(tableArgumentsFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableArgumentsFieldDecl);
                    code.append(function.getName());
                    code.append("_Arguments_xjal = _");
                    code.append(function.getName());
                    code.append("_Arguments_xjal();");
                    code.append(tableArgumentsMethodIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableArgumentsMethodDecl);
                    code.append(function.getName());
                    code.append(tableArgumentsMethodBody);
                    for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getArgument()));
                        code.append(", ");
                    }
                    code.append(tableArgumentsMethodEnd);
                }
                if (!loadFromDatabase) {
                    code.append(tableValuesFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableValuesFieldDecl);
                    code.append(function.getName());
                    code.append("_Values_xjal = _");
                    code.append(function.getName());
                    code.append("_Values_xjal();");
                    code.append(tableValuesMethodIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(tableValuesMethodDecl);
                    code.append(function.getName());
                    code.append(tableValuesMethodBody);
                    for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                        code.append(", ");
                    }
                    code.append(tableValuesMethodEnd);
                }
                sortedValues.clear();
                code.append(tableFunctionDocStart);
                code.append(String.format(CodegenMessages.TABLE_FUNCTION_COMMENT, function.getName()));
                code.append(tableFunctionDocEnd);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                if (!loadFromDatabase) {
                    code.append("final TableFunction ");
                    code.append(function.getName());
                    code.append(" = new TableFunction( _");
                    code.append(function.getName());
                    code.append("_Arguments_xjal, _");
                    code.append(function.getName());
                    code.append("_Values_xjal, ");
                    code.append(tableInterpolationIndent);
                    code.append(function.getInterpolationMethod().getEngineConstant());
                    code.append(", ");
                    code.append(function.getApproximationOrder());
                    code.append(", ");
                    code.append(function.getOutOfRangeBehaviour().getEngineConstant());
                    code.append(",");
                    code.append(tableCustomValueIndent);
                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()));
                    code.append(" );");
                } else {
                    code.append("TableFunction ");
                    code.append(function.getName());
                    code.append(";");
                }
                code.append(tableFunctionGetterStart);
                appendDescription(code, function);
                code.append(tableFunctionGetterIndent);
                if (function.getAccess() != AccessTypeEnum.defaultAccess) {
                    code.append(function.getAccess());
                    code.append(" ");
                }
                if (function.isStaticFunction()) {
                    code.append("static ");
                }
                code.append("final double ");
                code.append(function.getName());
                code.append("( double x ) { return ");
                code.append(function.getName());
                code.append(".get( x ); }");
            }
        }
        if (!customDistributions.isEmpty()) {
            code.append(customDistributionsCommentStart);
            code.append(CodegenMessages.CUSTOM_DISTRIBUTIONS_SECTION);
            List sortedValues = new ArrayList<>();
            List sortedSample = new ArrayList<>();
            for (CustomDistribution distribution : (List<CustomDistribution>) customDistributions) {
                String fieldType = "CustomDistribution";
                String getMethodName = "get";
                String valueType = "double";
                boolean loadFromDatabase = distribution.isLoadFromDatabase();
                switch (CodeTemplates.customDistributionTypeSwitchTable()[distribution.getType().ordinal()]) {
                    // Integer distributions change only the getter name and value type.
                    case 2:
                        getMethodName = "getInt";
                        valueType = "int";
                        // integer distributions continue with the same value generation as double ones
                    case 1:
                        // Definition types 1 and 2 emit argument and value arrays from the sorted
                        // value pairs; type 3 emits one sorted sample array. Nothing is emitted
                        // for a database-loaded distribution.
                        switch (CodeTemplates.customDistributionDefinitionTypeSwitchTable()[distribution.getDefinitionType().ordinal()]) {
                            case 1:
                            case 2:
                                {
                                    sortedValues.addAll(distribution.getValues());
                                    Collections.sort(sortedValues);
                                    if (!loadFromDatabase) {
                                        code.append(distributionArgumentsFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionArgumentsFieldDecl);
                                        code.append(distribution.getName());
                                        code.append("_Arguments_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Arguments_xjal();");
                                        code.append(distributionArgumentsMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionArgumentsMethodDecl);
                                        code.append(distribution.getName());
                                        code.append(distributionArgumentsMethodBody);
                                        for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                                            code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getArgument()));
                                            code.append(", ");
                                        }
                                        code.append(distributionArgumentsMethodEnd);
                                        code.append(distributionValuesFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionValuesFieldDecl);
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal();");
                                        code.append(distributionValuesMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(distributionValuesMethodDecl);
                                        code.append(distribution.getName());
                                        code.append(distributionValuesMethodBody);
                                        for (TableFunctionValue value : (List<TableFunctionValue>) sortedValues) {
                                            code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                                            code.append(", ");
                                        }
                                        code.append(distributionValuesMethodEnd);
                                    }
                                    sortedValues.clear();
                                    break;
                                }
                            case 3:
                                {
                                    sortedSample.addAll(distribution.getSample());
                                    Collections.sort(sortedSample);
                                    if (!loadFromDatabase) {
                                        code.append(sampleFieldIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(sampleFieldDecl);
                                        code.append(valueType);
                                        code.append("[] _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal = _");
                                        code.append(distribution.getName());
                                        code.append("_Values_xjal();");
                                        code.append(sampleMethodIndent);
                                        code.append("@MireMexInternalCodegenAPI");
                                        code.append(sampleMethodDecl);
                                        code.append(valueType);
                                        code.append("[] _");
                                        code.append(distribution.getName());
                                        code.append(sampleMethodBody);
                                        code.append(valueType);
                                        code.append("[] { ");
                                        switch (CodeTemplates.customDistributionTypeSwitchTable()[distribution.getType().ordinal()]) {
                                            case 1:
                                                for (Double value : (List<Double>) sortedSample) {
                                                    code.append(CommonCodegenUtils.prepareDoubleForCodegen(value));
                                                    code.append(", ");
                                                }
                                                break;
                                            default:
                                                // For integer distributions, sample values are
                                                // truncated with intValue. For example, 2.9 is
                                                // written as 2.
                                                for (Double value : (List<Double>) sortedSample) {
                                                    code.append(value.intValue());
                                                    code.append(", ");
                                                }
                                                break;
                                        }
                                        code.append(sampleMethodEnd);
                                    }
                                    sortedSample.clear();
                                    break;
                                }
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // An options distribution without an options list gets a placeholder
                        // fragment and no field or getter.
                        if (!ModelCodegenUtils.hasValidOptions(distribution)) {
                            code.append(optionsListMissingStart);
                            code.append(distribution.getName());
                            code.append(optionsListMissingEnd);
                            continue;
                        }
                        valueType = distribution.getOptionsList().getName();
                        // For example, an options list named Color gives the field type
                        // CustomDistributionOfOptions<Color>, and the getter returns Color.
                        fieldType = new StringBuilder("CustomDistributionOfOptions<").append(valueType).append(">").toString();
                        if (!loadFromDatabase) {
                            code.append(optionArgumentsFieldIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionArgumentsFieldDecl);
                            code.append(valueType);
                            code.append("[] _");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal = _");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal();");
                            code.append(optionArgumentsMethodIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionArgumentsMethodDecl);
                            code.append(valueType);
                            code.append("[] _");
                            code.append(distribution.getName());
                            code.append(optionArgumentsMethodBody);
                            code.append(valueType);
                            code.append("[] { ");
                            for (CustomDistributionOptionValue value : (List<CustomDistributionOptionValue>) (List) distribution.getOptionValues()) {
                                code.append(valueType);
                                code.append(".");
                                code.append(value.getOption().getName());
                                code.append(", ");
                            }
                            code.append(optionArgumentsMethodEnd);
                            code.append(optionValuesFieldIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionValuesFieldDecl);
                            code.append(distribution.getName());
                            code.append("_Values_xjal = _");
                            code.append(distribution.getName());
                            code.append("_Values_xjal();");
                            code.append(optionValuesMethodIndent);
                            code.append("@MireMexInternalCodegenAPI");
                            code.append(optionValuesMethodDecl);
                            code.append(distribution.getName());
                            code.append(optionValuesMethodBody);
                            for (CustomDistributionOptionValue value : (List<CustomDistributionOptionValue>) (List) distribution.getOptionValues()) {
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(value.getValue()));
                                code.append(", ");
                            }
                            code.append(optionValuesMethodEnd);
                        }
                        sortedValues.clear();
                        break;
                    default:
                        break;
                }
                // Static distributions get no owner argument. Their getter passes the engine's
                // default generator explicitly, and they also get an overload that takes a Random.
                String addThisParameterCode = distribution.isStaticModificator() ? "" : ", this";
                code.append(distributionDocStart);
                code.append(String.format(CodegenMessages.CUSTOM_DISTRIBUTION_COMMENT, distribution.getName()));
                code.append(distributionDocEnd);
                if (!loadFromDatabase) {
                    code.append(distributionFieldIndent);
                    code.append(distribution.isStaticModificator() ? "static " : "");
                    code.append(fieldType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append(" = new ");
                    code.append(fieldType);
                    code.append("( ");
                    // The constructor argument list depends on the definition: PDF passes
                    // arguments, values and the interpolation constant; a non-PDF, non-histogram
                    // definition passes only values; options and histogram pass arguments and
                    // values.
                    if (distribution.getType() != CustomDistributionTypeEnum.OPTIONS
                            && distribution.getDefinitionType() != CustomDistributionDefinitionTypeEnum.HISTOGRAM) {
                        if (distribution.getDefinitionType() == CustomDistributionDefinitionTypeEnum.PDF) {
                            code.append("_");
                            code.append(distribution.getName());
                            code.append("_Arguments_xjal, _");
                            code.append(distribution.getName());
                            code.append("_Values_xjal, ");
                            code.append(distribution.getInterpolationMethod().getEngineConstant());
                            code.append(addThisParameterCode);
                        } else {
                            code.append("_");
                            code.append(distribution.getName());
                            code.append("_Values_xjal");
                            code.append(addThisParameterCode);
                        }
                    } else {
                        code.append("_");
                        code.append(distribution.getName());
                        code.append("_Arguments_xjal, _");
                        code.append(distribution.getName());
                        code.append("_Values_xjal");
                        code.append(addThisParameterCode);
                    }
                    code.append(" );");
                } else {
                    code.append(distributionDatabaseFieldIndent);
                    code.append(distribution.isStaticModificator() ? "static " : "");
                    code.append(fieldType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append(";");
                }
                code.append(distributionGetterStart);
                appendDescription(code, distribution);
                code.append(distributionGetterIndent);
                code.append(valueType);
                code.append(" ");
                code.append(distribution.getName());
                code.append("() { return ");
                code.append(distribution.getName());
                code.append(".");
                code.append(getMethodName);
                code.append("(");
                code.append(distribution.isStaticModificator() ? " getEngine().getDefaultRandomGenerator() " : "");
                code.append("); }");
                if (distribution.isStaticModificator()) {
                    code.append(distributionRngGetterIndent);
                    code.append(valueType);
                    code.append(" ");
                    code.append(distribution.getName());
                    code.append("( Random rng ) { return ");
                    code.append(distribution.getName());
                    code.append(".");
                    code.append(getMethodName);
                    code.append("( rng ); }");
                }
                code.append(distributionEnd);
            }
        }
        // A single scratch Calendar is reused by the start-of-day and end-of-day helpers for every
        // schedule.
        Calendar tmpDate = Calendar.getInstance();
        for (Schedule schedule : (List<Schedule>) (List) containerElement.getSchedules()) {
            if (schedule.isExcludeFromBuild()) {
                continue;
            }
            String scheduleType = schedule.getUnitType() == UnitType.NONE
                    ? new StringBuilder("Schedule<").append(schedule.getValueType().getEngineConstant()).append(">")
                    .toString()
                    : new StringBuilder("ScheduleWithUnits<").append(schedule.getUnitType().getEngineConstant())
                    .append(">").toString();
            boolean loadFromDatabase = schedule.isLoadFromDatabase();
            int isIntervals = schedule.getRepresentationMode() == RepresentationModeEnum.intervals ? 1 : 0;
            appendDescription(code, schedule);
            code.append(scheduleFieldIndent);
            code.append(scheduleType);
            code.append(" ");
            code.append(schedule.getName());
            code.append(" = new ");
            code.append(scheduleType);
            code.append(scheduleConstructorStart);
            code.append(schedule.getRepresentationType() != RepresentationTypeEnum.timeUnits);
            code.append(", ");
            code.append(schedule.getFirstDayOfWeek().getEngineConstant());
            code.append(", ");
            code.append(ModelCodegenUtils.getRepeatTimeCode(schedule));
            code.append(", ");
            code.append(ModelCodegenUtils.getRepeatTimeIntervalCode(schedule));
            code.append(", ");
            code.append(ModelCodegenUtils.getSnapToCode(schedule));
            code.append(", ");
            code.append((Object) schedule.getDefaultValue());
            code.append(", _");
            code.append(schedule.getName());
            code.append("_Starts_xjal(), ");
            // The ends array is emitted only in interval mode or when there are exceptions.
            // Otherwise null is passed and the ends method below is not generated, so both
            // conditions must stay in step.
            if (isIntervals == 0 && schedule.getExceptions().isEmpty()) {
                code.append("null");
            } else {
                code.append("_");
                code.append(schedule.getName());
                code.append("_Ends_xjal()");
            }
            code.append(", _");
            code.append(schedule.getName());
            code.append("_Values_xjal(), false, ");
            if (schedule.getExceptions().isEmpty()) {
                code.append("null");
            } else {
                code.append("_");
                code.append(schedule.getName());
                code.append("_ExceptionsAnnually_xjal()");
            }
            code.append(", ");
            // The extra true argument appears only for schedules loaded from a database, so the
            // constructor call has one more argument in that case.
            if (loadFromDatabase) {
                code.append("true, ");
            }
            // True unless the experiment is a multiple-runs experiment that allows parallel
            // evaluations.
            code.append(!((Object) containerElement instanceof MultipleRunsExperiment)
                    || !((MultipleRunsExperiment) (Object) containerElement).isAllowParallelEvaluations());
            if (schedule.getUnitType() != UnitType.NONE) {
                code.append(", ");
                code.append(schedule.getUnitOfValue().getEngineConstant());
            }
            code.append(" );");
            // Typed getter methods for a schedule are generated only when the container is an
            // agent class.
            if (containerElement instanceof ActiveObjectClass) {
                code.append(scheduleGetterIndent);
                code.append(schedule.getUnitType() == UnitType.NONE ? schedule.getValueType().getEngineConstant()
                        : "Double");
                code.append(" ");
                code.append(schedule.getName());
                code.append(scheduleGetterBody);
                code.append(schedule.getName());
                code.append(scheduleGetterEnd);
                if (schedule.getUnitType() != UnitType.NONE) {
                    code.append(scheduleUnitsGetterIndent);
                    code.append(schedule.getName());
                    code.append("( ");
                    code.append(schedule.getUnitType().getEngineConstant());
                    code.append(scheduleUnitsGetterBody);
                    code.append(schedule.getName());
                    code.append(scheduleUnitsGetterEnd);
                }
            }
            code.append(scheduleStartsIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(scheduleStartsDecl);
            code.append(schedule.getName());
            code.append(scheduleStartsBody);
            // A database-loaded schedule emits no interval data here; only its exceptions are
            // written, and the intervals come from the loader method generated later.
            if (!loadFromDatabase) {
                for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                    code.append(ModelCodegenUtils.adjustToFirstDayOfWeek(interval.getStart(), schedule));
                    code.append("L, ");
                }
            }
            // Exception starts are appended after the interval starts. The ends, values and annual
            // flags use the same order, so index k refers to the same entry in every array.
            for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                // In all-day mode the start is moved to the start of its day and, below, the end
                // to the end of that same start day. The exception's own end is used only when not
                // in all-day mode.
                code.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                        ? ModelCodegenUtils.truncateToDayStart(exception.getStart(), tmpDate) : exception.getStart()));
                code.append(", ");
            }
            code.append(scheduleStartsEnd);
            if (isIntervals != 0 || !schedule.getExceptions().isEmpty()) {
                code.append(scheduleEndsIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(scheduleEndsDecl);
                code.append(schedule.getName());
                code.append(scheduleEndsBody);
                if (isIntervals != 0 && !loadFromDatabase) {
                    for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                        long end = interval.getEnd();
                        // 86,400,000 ms is one day and 604,800,000 ms is one week. For example, an
                        // end of 3,600,000 that lies before its start becomes (3,600,000 +
                        // 86,400,000) % 604,800,000 = 90,000,000.
                        if (end < interval.getStart() && schedule.getRepresentationType() == RepresentationTypeEnum.week) {
                            // interval wraps past the end of the week
                            end = (end + 86400000L) % 604800000L;
                        }
                        code.append(ModelCodegenUtils.adjustToFirstDayOfWeek(end, schedule));
                        code.append("L, ");
                    }
                }
                for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                    code.append(CommonCodegenUtils.getToDateInMillisCode(schedule.isAllDayExceptionMode()
                            ? ModelCodegenUtils.getNextDayStart(exception.getStart(), tmpDate) : exception.getEnd()));
                    code.append(", ");
                }
                code.append(scheduleEndsEnd);
            }
            code.append(scheduleValuesIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(scheduleValuesDecl);
            code.append(schedule.getName());
            code.append(scheduleValuesBody);
            if (!loadFromDatabase) {
                for (Interval interval : (List<Interval>) (List) schedule.getIntervals()) {
                    code.append((Object) interval.getValue());
                    code.append(", ");
                }
            }
            for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                code.append((Object) exception.getValue());
                code.append(", ");
            }
            code.append(scheduleValuesEnd);
            if (!schedule.getExceptions().isEmpty()) {
                code.append(scheduleAnnuallyIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(scheduleAnnuallyDecl);
                code.append(schedule.getName());
                code.append(scheduleAnnuallyBody);
                for (com.miremex.objectmodel.elements.graphical.schedule.Exception exception : (List<com.miremex.objectmodel.elements.graphical.schedule.Exception>) (List) schedule.getExceptions()) {
                    code.append(exception.isAnnually());
                    code.append(", ");
                }
                code.append(scheduleAnnuallyEnd);
            }
            code.append(scheduleEnd);
        }
        Object allShapesCollection = null;
        if (!analysisDataElements.isEmpty()) {
            code.append(analysisDataCommentStart);
            code.append(CodegenMessages.DATA_ELEMENTS_SECTION);
        }
        if (containerElement instanceof ActiveObjectClass && ((ActiveObjectClass) containerElement).isAutocreate()) {
            ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
            long samplesToKeep = aoc.getSamplesToKeep();
            for (DynamicVariable variable : (Collection<DynamicVariable>) (Collection) aoc.getDynamicVariables()) {
                if (variable.isExcludeFromBuild()) {
                    continue;
                }
                if (variable.isArray()) {
                    int arraySize = ModelCodegenUtils.getFlattenedSize(variable);
                    code.append(dataSetArrayDocStart);
                    code.append(String.format(CodegenMessages.DATASET_COMMENT, variable.getName()));
                    // Example: an array of 500 elements with a limit of 100 gives new DataSet[ 100
                    // ]. An array of 50 with the same limit stays at 50.
                    int doLimit = aoc.isLimitNumberOfArrayElements() && arraySize > aoc.getElementsLimitValue() ? 1 : 0;
                    if (doLimit != 0) {
                        code.append(dataSetArrayLimitDoc);
                        code.append(String.format(CodegenMessages.ARRAY_LIMIT_COMMENT, Integer.valueOf(aoc.getElementsLimitValue())));
                    }
                    code.append(dataSetArrayDocEnd);
                    code.append(dataSetArrayFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(dataSetArrayFieldDecl);
                    code.append(variable.getName());
                    code.append(dataSetArrayInitStart);
                    code.append(variable.getName());
                    code.append(" = new DataSet[ ");
                    code.append(doLimit != 0 ? aoc.getElementsLimitValue() : arraySize);
                    code.append(dataSetArrayLoopStart);
                    code.append(variable.getName());
                    code.append(dataSetArrayLoopBody);
                    code.append(variable.getName());
                    code.append("[ _i ] = new DataSet( ");
                    code.append(samplesToKeep);
                    code.append(dataSetArrayUpdaterStart);
                    code.append(containerElement.getName());
                    code.append(".this.");
                    code.append(variable.getName());
                    code.append(dataSetArrayUpdaterBody);
                    markerWriter.insertCodePlace(variable, 4, true, false);
                    code.append(dataSetArrayInitEnd);
                    continue;
                }
                code.append(dataSetDocStart);
                code.append(String.format(CodegenMessages.DATASET_COMMENT, variable.getName()));
                code.append(dataSetDocEnd);
                code.append(dataSetFieldIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(dataSetFieldDecl);
                code.append(variable.getName());
                code.append(" = new DataSet( ");
                code.append(samplesToKeep);
                code.append(dataSetUpdaterStart2);
                code.append(containerElement.getName());
                code.append(".this.");
                code.append(variable.getName());
                code.append(dataSetUpdaterBody);
                markerWriter.insertCodePlace(variable, 2, true, false);
                code.append(dataSetEnd);
            }
        }
        Iterator expressionHolders = new FilteredIterable<>(datasetExpressions, IDatasetExpressions.class);
        while (expressionHolders.hasNext()) {
            IDatasetExpressions expressions = (IDatasetExpressions) expressionHolders.next();
            for (ColoredExpression expression : (List<ColoredExpression>) (List) expressions.getDatasetExpressions()) {
                // Only expressions flagged by isExpression2 get a dataset. The same filter is
                // repeated in the destroy and logging code below, so the three must match.
                if (!expression.isExpression2()) {
                    continue;
                }
                String dsName = ModelCodegenUtils.getDatasetVariableName(expression);
                code.append(expressionDataSetIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(expressionDataSetDecl);
                code.append(dsName);
                code.append(" = new DataSet( ");
                code.append(expressions.getSamplesToKeep());
                code.append(expressionUpdaterStart);
                code.append("getEngine().getRunCount()");
                // The updater returns early when the run count equals the last recorded one, so
                // each dataset takes at most one sample per run.
                code.append(" == _lastUpdateX ) { return; }");
                // Only a plot expression inside a Plot takes its X from a generated X method;
                // otherwise X is the run count.
                int scatter = expressions instanceof Plot && expression instanceof PlotExpression ? 1 : 0;
                code.append(expressionAddStart);
                if (scatter != 0) {
                    code.append("_");
                    code.append(dsName);
                    code.append("_XValue()");
                } else {
                    code.append("getEngine().getRunCount()");
                }
                code.append(", _");
                code.append(dsName);
                code.append(expressionValueCall);
                code.append("getEngine().getRunCount()");
                code.append(expressionUpdaterTail);
                markerWriter.insertCodePlace(expression, 2, true, false);
                code.append(expressionUpdaterEnd);
                if (scatter != 0) {
                    code.append(expressionXValueDocStart);
                    code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                    code.append(expressionXValueDocEnd);
                    code.append(expressionXValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(expressionXValueDecl);
                    code.append(dsName);
                    code.append(expressionXValueBody);
                    markerWriter.beginPlace(expression, "Item Horizontal Axis Expression");
                    code.append(expressionXValueCodeStart);
                    code.append(((PlotExpression) expression).getHorizontalAxisExpression());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(expressionXValueEnd);
                }
                code.append(expressionValueDocStart);
                code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                code.append(expressionValueDocEnd);
                code.append(expressionValueIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(expressionValueDecl);
                code.append(dsName);
                code.append(expressionValueBody);
                markerWriter.beginPlace(expression, "Item Expression2");
                code.append(expressionValueCodeStart);
                code.append(expression.getExpression2());
                code.append(" ");
                markerWriter.endPlace();
                code.append(expressionValueEnd);
            }
        }
        for (AbstractDataElement analysisElement : (List<AbstractDataElement>) analysisDataElements) {
            if ((Object) analysisElement instanceof DataSet) {
                DataSet dataSet = (DataSet) (Object) analysisElement;
                code.append(dataSetElementDecl);
                code.append(dataSet.getName());
                code.append(" = new DataSet( ");
                code.append(dataSet.getSamplesToKeep());
            } else if (analysisElement instanceof Statistics) {
                Statistics statistics = (Statistics) analysisElement;
                if (statistics.isDiscrete()) {
                    code.append(statisticsDiscreteDecl);
                    code.append(statistics.getName());
                    code.append(" = new StatisticsDiscrete(");
                } else {
                    code.append(statisticsContinuousDecl);
                    code.append(statistics.getName());
                    code.append(" = new StatisticsContinuous(");
                }
                if (statistics.getValueCode() != null) {
                    code.append(statisticsUpdaterStart);
                    code.append(statistics.isDiscrete() ? "StatisticsDiscrete" : "StatisticsContinuous");
                    code.append(statisticsUpdaterCondition);
                    code.append("getEngine().getRunCount()");
                    code.append(statisticsAddStart);
                    code.append(statistics.getName());
                    code.append("_Value()");
                    if (!statistics.isDiscrete()) {
                        // Continuous statistics also receive the current time with each value;
                        // discrete ones get only the value.
                        code.append(", time()");
                    }
                    code.append(statisticsAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(statisticsUpdaterTail);
                    markerWriter.insertCodePlace(statistics, 2, true, false);
                    code.append(statisticsUpdaterEnd);
                    code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                    code.append(statisticsValueDocEnd);
                    code.append(statisticsValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(statisticsValueDecl);
                    code.append(statistics.getName());
                    code.append(statisticsValueBody);
                    markerWriter.beginPlace(statistics, "Statistics Value Code");
                    code.append(statisticsValueCodeStart);
                    code.append(statistics.getValueCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(statisticsValueEnd);
                } else {
                    code.append(");");
                }
            } else if ((Object) analysisElement instanceof Histogram2DData) {
                Histogram2DData histogram2D = (Histogram2DData) (Object) analysisElement;
                // The envelopes array field exists only when envelopes are non-empty; otherwise
                // null is passed to the constructor.
                int useEnvelopes = histogram2D.getEnvelopes() != null && histogram2D.getEnvelopes().length > 0 ? 1 : 0;
                if (useEnvelopes != 0) {
                    code.append(envelopesFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(envelopesFieldDecl);
                    code.append(histogram2D.getName());
                    code.append("_envelopes = new double[] {");
                    double[] envelopes;
                    int length = (envelopes = histogram2D.getEnvelopes()).length;
                    for (int i = 0; i < length; i++) {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(envelopes[i]));
                        code.append(", ");
                    }
                    code.append("};");
                }
                code.append(histogram2DDecl);
                code.append(histogram2D.getName());
                code.append(" = new Histogram2DData( ");
                code.append(histogram2D.getHorizontalIntervals());
                code.append(", ");
                markerWriter.beginPlace(histogram2D, "Histogram Data 2d Horizontal Range From Code");
                code.append(histogram2DHorizontalFromStart);
                code.append(histogram2D.getHorizontalRangeFromExpression());
                code.append(" ");
                markerWriter.endPlace();
                code.append(histogram2DHorizontalFromEnd);
                markerWriter.beginPlace(histogram2D, "Histogram Data 2d Horizontal Range To Code");
                code.append(histogram2DHorizontalToStart);
                code.append(histogram2D.getHorizontalRangeToExpression());
                code.append(" ");
                markerWriter.endPlace();
                code.append(histogram2DHorizontalToEnd);
                code.append(histogram2D.getVerticalIntervals());
                code.append(", ");
                markerWriter.beginPlace(histogram2D, "Histogram Data 2d Vertical Range From Code");
                code.append(histogram2DVerticalFromStart);
                code.append(histogram2D.getVerticalRangeFromExpression());
                code.append(" ");
                markerWriter.endPlace();
                code.append(histogram2DVerticalFromEnd);
                markerWriter.beginPlace(histogram2D, "Histogram Data 2d Vertical Range To Code");
                code.append(histogram2DVerticalToStart);
                code.append(histogram2D.getVerticalRangeToExpression());
                code.append(" ");
                markerWriter.endPlace();
                code.append(histogram2DVerticalToEnd);
                if (useEnvelopes != 0) {
                    code.append("_");
                    code.append(histogram2D.getName());
                    code.append("_envelopes");
                } else {
                    code.append("null");
                }
            } else {
                // Any data element type other than the four handled here throws instead of
                // producing a partial declaration.
                if (!((Object) analysisElement instanceof HistogramData)) {
                    throw new IllegalStateException(new StringBuilder("Incorrect AbstractDataElement: ")
                            .append(analysisElement).toString());
                }
                HistogramData histogram = (HistogramData) (Object) analysisElement;
                if (histogram.isMinMaxAutodetect()) {
                    code.append(histogramSmartDecl);
                    code.append(histogram.getName());
                    code.append(" = new HistogramSmartData( ");
                    code.append(histogram.getNumberOfIntervals());
                    code.append(", ");
                    markerWriter.beginPlace(histogram, "Histogram Data Initial Internal Size");
                    code.append(histogramIntervalSizeStart);
                    code.append(histogram.getInitialIntervalSize());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(histogramIntervalSizeEnd);
                } else {
                    code.append(histogramSimpleDecl);
                    code.append(histogram.getName());
                    code.append(" = new HistogramSimpleData( ");
                    code.append(histogram.getNumberOfIntervals());
                    code.append(", ");
                    markerWriter.beginPlace(histogram, "Histogram Data Range Minimum");
                    code.append(histogramRangeMinStart);
                    code.append(histogram.getRangeMinExpression());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(histogramRangeMinEnd);
                    markerWriter.beginPlace(histogram, "Histogram Data Range Maximum");
                    code.append(histogramRangeMaxStart);
                    code.append(histogram.getRangeMaxExpression());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(histogramRangeMaxEnd);
                }
                code.append(histogram.isCalculateCDF());
                code.append(", ");
                code.append(histogram.isCalculatePercentiles());
                code.append(", ");
                code.append(ModelCodegenUtils.doubleLiteral(histogram.getLowPercent()));
                code.append(", ");
                code.append(ModelCodegenUtils.doubleLiteral(histogram.getHighPercent()));
                if (histogram.getValue() != null) {
                    code.append(histogramUpdaterStart);
                    code.append("getEngine().getRunCount()");
                    code.append(histogramAddStart);
                    code.append(histogram.getName());
                    code.append(histogramAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(histogramUpdaterTail);
                    markerWriter.insertCodePlace(histogram, 2, true, false);
                    code.append(histogramDocStart);
                    code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                    code.append(histogramValueDocEnd);
                    code.append(histogramValueIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(histogramValueDecl);
                    code.append(histogram.getName());
                    code.append(histogramValueBody);
                    markerWriter.beginPlace(histogram, "Histogram Data Value Code");
                    code.append(histogramValueCodeStart);
                    code.append(histogram.getValue());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(histogramValueEnd);
                } else {
                    code.append(" );");
                }
            }
            if (analysisElement instanceof AxisDataElement) {
                AxisDataElement axisElement = (AxisDataElement) analysisElement;
                // Without a frozen X axis or either axis expression, no updater is generated and
                // the constructor call is simply closed.
                if (!axisElement.isFreezeXAxis() && axisElement.getHorizontalAxisExpression() == null
                        && axisElement.getVerticalAxisExpression() == null) {
                    code.append(" );");
                } else {
                    code.append(axisUpdaterStart);
                    code.append((Object) axisElement instanceof Histogram2DData ? "Histogram2DData" : "DataSet");
                    code.append(axisUpdaterCondition);
                    code.append("getEngine().getRunCount()");
                    code.append(axisAddStart);
                    // X is the run count when the axis is frozen, the X expression when one is
                    // set, and 0 otherwise. Y is its expression or 0.
                    if (axisElement.isFreezeXAxis()) {
                        code.append("getEngine().getRunCount()");
                    } else if (axisElement.getHorizontalAxisExpression() != null) {
                        code.append("_");
                        code.append(axisElement.getName());
                        code.append("_XValue()");
                    } else {
                        code.append("0");
                    }
                    code.append(", ");
                    if (axisElement.getVerticalAxisExpression() != null) {
                        code.append("_");
                        code.append(axisElement.getName());
                        code.append("_YValue()");
                    } else {
                        code.append("0");
                    }
                    code.append(axisAddEnd);
                    code.append("getEngine().getRunCount()");
                    code.append(axisUpdaterTail);
                    if (axisElement.isFreezeXAxis() && (Object) axisElement instanceof DataSet) {
                        code.append(axisFreezeStart);
                        code.append("getEngine().getRunCount()");
                        code.append(axisFreezeEnd);
                    }
                    markerWriter.insertCodePlace(axisElement, 2, true, false);
                    code.append(axisUpdaterEnd);
                    if (axisElement.getHorizontalAxisExpression() != null) {
                        code.append(axisXValueDocStart);
                        code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                        code.append(axisXValueDocEnd);
                        code.append(axisXValueIndent);
                        code.append("@MireMexInternalCodegenAPI");
                        code.append(axisXValueDecl);
                        code.append(axisElement.getName());
                        code.append(axisXValueBody);
                        markerWriter.beginPlace(axisElement, "Axis Data Horizontal X Axis Code");
                        code.append(axisXValueCodeStart);
                        code.append(axisElement.getHorizontalAxisExpression());
                        code.append(" ");
                        markerWriter.endPlace();
                        code.append(axisXValueEnd);
                    }
                    if (axisElement.getVerticalAxisExpression() != null) {
                        code.append(axisYValueDocStart);
                        code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                        code.append(axisYValueDocEnd);
                        code.append(axisYValueIndent);
                        code.append("@MireMexInternalCodegenAPI");
                        code.append(axisYValueDecl);
                        code.append(axisElement.getName());
                        code.append(axisYValueBody);
                        markerWriter.beginPlace(axisElement, "Axis Data Vertical Y Axis Code");
                        code.append(axisYValueCodeStart);
                        code.append(axisElement.getVerticalAxisExpression());
                        code.append(" ");
                        markerWriter.endPlace();
                        code.append(axisYValueEnd);
                    }
                }
            }
            code.append(dataElementEnd);
        }
        GISMap gisMap = ModelUtilities.getGISMap(containerElement);
        Collection aocShapes = CodegenUtil.filterShapes((Collection) ModelCodegenUtils.getShapes(containerElement));
        Collection animationElements = ModelCodegenUtils.getControls(containerElement);
        Collection jointShapeList = ModelCodegenUtils.getNetworkElements(containerElement);
        Collection<MarkupCollection> markupGroups = (Collection) ModelCodegenUtils.getNetworkReferences(containerElement);
        Collection levelGroups = (Collection) CollectionUtils.streamByType(markupGroups.stream()
                .flatMap(group -> group.getItems().stream()), Level.class).collect(Collectors.toList());
        // The order of this list sets the order of fonts, colors, fields and creation calls: the
        // scale if any (hence the +1 in the capacity), then controls, dataset charts, plain shapes
        // and joint shapes.
        List processedShapes = new ArrayList<>(1 + aocShapes.size() + animationElements.size() + datasetExpressions.size() + jointShapeList.size());
        if (ModelCodegenUtils.hasRuntimeScale(containerElement)) {
            processedShapes.add(((ActiveObjectClass) containerElement).getScale());
        }
        processedShapes.addAll(animationElements);
        processedShapes.addAll(datasetExpressions);
        processedShapes.addAll(aocShapes);
        processedShapes.addAll(jointShapeList);
        int vaCnt = 0;
        List automaticViewAreaNames = new ArrayList<>();
        code.append(viewAreasCommentStart);
        code.append(CodegenMessages.VIEW_AREAS_SECTION);
        for (ViewArea viewArea : (List<ViewArea>) (List) containerElement.getViewAreas()) {
            if (viewArea.isExcludeFromBuild()) {
                continue;
            }
            vaCnt++;
            code.append(viewAreaDecl);
            code.append(viewArea.getName());
            code.append(" = new ViewArea( this, ");
            if (viewArea.getTitle() != null && viewArea.getTitle().trim().length() != 0) {
                code.append("\"");
                code.append(ModelUtilities.prepareUserTextForCodegen(viewArea.getTitle()));
                code.append("\"");
            } else {
                code.append("null");
            }
            code.append(", ");
            code.append(Math.round(viewArea.getX()));
            code.append(", ");
            code.append(Math.round(viewArea.getY()));
            code.append(", ");
            code.append(Math.round(viewArea.getWidth()));
            code.append(", ");
            code.append(Math.round(viewArea.getHeight()));
            code.append(" );");
        }
        if (containerElement instanceof ActiveObjectClass) {
            if (ModelCodegenUtils.isDefaultViewAreaOwner(containerElement)) {
                vaCnt++;
                automaticViewAreaNames.add("_origin_VA");
                code.append(originViewAreaDecl);
                code.append(CodegenMessages.ORIGIN_VIEW_AREA_TITLE);
                code.append("]\", 0, 0, ");
                code.append(model.getFrame().getWidth());
                code.append(", ");
                code.append(model.getFrame().getHeight());
                code.append(" );");
            }
            Rectangle2D.Double windowBounds = null;
            for (Control control : (Collection<Control>) animationElements) {
                if (!((Object) control instanceof Window3D)) {
                    continue;
                }
                Window3D window3D = (Window3D) (Object) control;
                if (!window3D.isMakeDefaultViewArea()) {
                    continue;
                }
                windowBounds = ModelCodegenUtils.getWindowBounds(window3D, windowBounds);
                // A Window3D view area is generated only when both width and height are positive.
                if (!(windowBounds.width <= 0.0) && !(windowBounds.height <= 0.0)) {
                    vaCnt++;
                    automaticViewAreaNames.add(new StringBuilder("_").append(window3D.getName()).append("_VA").toString());
                    code.append(window3DViewAreaIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(window3DViewAreaDecl);
                    code.append(window3D.getName());
                    code.append("_VA = new ViewArea( this, \"[");
                    code.append(window3D.getName());
                    code.append("]\", ");
                    code.append(windowBounds.x);
                    code.append(", ");
                    code.append(windowBounds.y);
                    code.append(", ");
                    code.append(windowBounds.width);
                    code.append(", ");
                    code.append(windowBounds.height);
                    code.append(" );");
                }
            }
        }
        // The registration method is emitted only when at least one user or automatic view area
        // exists. The count written at its end covers both kinds.
        if (vaCnt > 0) {
            code.append(viewAreasMethodDocStart);
            code.append(viewAreasMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(viewAreasMethodDecl);
            for (ViewArea viewArea : (List<ViewArea>) (List) containerElement.getViewAreas()) {
                if (viewArea.isExcludeFromBuild()) {
                    continue;
                }
                code.append(viewAreaPut);
                code.append(ModelUtilities.prepareUserTextForCodegen(viewArea.getName()));
                code.append("\", this.");
                code.append(viewArea.getName());
                code.append(" );");
            }
            for (String automaticViewAreaName : (List<String>) automaticViewAreaNames) {
                code.append(automaticViewAreaPut);
                code.append(ModelUtilities.prepareUserTextForCodegen(automaticViewAreaName));
                code.append("\", this.");
                code.append(automaticViewAreaName);
                code.append(" );");
            }
            code.append(viewAreasMethodCount);
            code.append(vaCnt);
            code.append(viewAreasMethodEnd);
        }
        Map reusableFonts = new HashMap<>();
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (!(shape instanceof IFontCode)) {
                continue;
            }
            IFontCode fontEntry = (IFontCode) shape;
            if (fontEntry.getFont() != null) {
                Font font = fontEntry.getFont();
                // The first shape with a given font gets a new Font; later shapes whose font is
                // found in the map reuse that first field. The map is cleared after this loop.
                String reusedFontName = (String) reusableFonts.get(font);
                code.append(fontFieldIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(fontFieldDecl);
                code.append(shape.getName());
                code.append("_Font = ");
                if (reusedFontName != null) {
                    code.append(reusedFontName);
                } else {
                    code.append("new Font(\"");
                    code.append(font.getName());
                    code.append("\", ");
                    code.append(font.getStyle());
                    code.append(", ");
                    code.append(font.getSize());
                    code.append(" )");
                    reusableFonts.put(font, new StringBuilder("_").append(shape.getName()).append("_Font").toString());
                }
                code.append(";");
            }
        }
        reusableFonts.clear();
        Object roadIterator = null;
        for (RoadNetwork network : (List<RoadNetwork>) (List) ModelCodegenUtils.getRoadNetworks(containerElement)) {
            if (network.isExcludeFromBuild()) {
                continue;
            }
            argWriter.appendColorField(network, "Road Background Color", network.getRoadBackgroundColor(), "RoadBackgroundColor");
            argWriter.appendColorField(network, "Lanes Delimiting Line Color", network.getLanesDelimitingLineColor(),
                    "LanesDelimitingLineColor");
            argWriter.appendColorField(network, "Directions Delimiting Line Style", network.getDirectionsDelimitingLineColor(),
                    "DirectionsDelimitingLineColor");
        }
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (shape instanceof IColorable) {
                IColorable colorable = (IColorable) shape;
                String colorCode = ModelCodegenUtils.getUnnamedColorCode(colorable);
                if (colorCode != null) {
                    code.append(colorFieldIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(colorFieldDecl);
                    code.append(ModelCodegenUtils.getColorCode(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof IFillableStatic) {
                IFillableStatic fillable = (IFillableStatic) shape;
                String colorCode = ModelCodegenUtils.getUnnamedFillColorCode(fillable);
                if (colorCode != null) {
                    code.append(fillColorFieldDecl);
                    code.append(ModelCodegenUtils.getFillColorCode(fillable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof ILineColorable) {
                ILineColorable colorable = (ILineColorable) shape;
                String colorCode = ModelCodegenUtils.getUnnamedLineColorCode(colorable);
                if (colorCode != null) {
                    code.append(lineColorFieldDecl);
                    code.append(ModelCodegenUtils.getLineColorCode(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            if (shape instanceof ITextColorable) {
                ITextColorable colorable = (ITextColorable) shape;
                String colorCode = ModelCodegenUtils.getUnnamedTextColorCode(colorable);
                if (colorCode != null) {
                    code.append(textColorFieldDecl);
                    code.append(ModelCodegenUtils.getTextColorCode(colorable));
                    code.append(" = ");
                    code.append(colorCode);
                    code.append(";");
                }
            }
            // Each of the shape kinds from here on ends the iteration with continue once its
            // colors are written. Because of this, an Object3D color table is reached only by
            // shapes that match none of them.
            if (shape instanceof Light3D) {
                Light3D light = (Light3D) shape;
                argWriter.appendColorField(light, "Diffuse Color", light.getDiffuseColor(), "DiffuseColor");
                argWriter.appendColorField(light, "Ambient Color", light.getAmbientColor(), "AmbientColor");
                argWriter.appendColorField(light, "Specular Color", light.getSpecularColor(), "SpecularColor");
                continue;
            }
            if (shape instanceof AbstractChart) {
                AbstractChart chart = (AbstractChart) shape;
                argWriter.appendColorField(chart, "Abstract Chart Background Color", chart.getBackgroundColor(), "BackgroundColor");
                argWriter.appendColorField(chart, "Abstract Chart Border Color", chart.getBorderColor(), "BorderColor");
                continue;
            }
            if (shape instanceof Services) {
                Services services = (Services) shape;
                argWriter.appendColorField(services, "Service color", services.getServiceColor());
                if (shape instanceof ServiceWithLine) {
                    ServiceWithLine lineService = (ServiceWithLine) (Object) services;
                    argWriter.appendColorField(lineService, "Queue Color", lineService.getQueueColor());
                    argWriter.appendColorField(lineService, "Reverse Queue Color", lineService.getReverseQueueColor());
                }
                continue;
            }
            if (shape instanceof OverheadCrane) {
                OverheadCrane crane = (OverheadCrane) shape;
                argWriter.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getTrolleyColor());
                argWriter.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
                continue;
            }
            if (shape instanceof OverheadCraneBridge) {
                OverheadCraneBridge bridge = (OverheadCraneBridge) shape;
                argWriter.appendColorField(bridge, "CRANE_COLOR_PROP", bridge.getColor());
                continue;
            }
            if (shape instanceof Crane) {
                Crane crane = (Crane) shape;
                argWriter.appendColorField(crane, "CRANE_CABIN_COLOR_PROP", crane.getCabinColor());
                argWriter.appendColorField(crane, "CRANE_COLOR_PROP", crane.getColor());
                continue;
            }
            if (shape instanceof Road) {
                Road road = (Road) shape;
                argWriter.appendColorField(road, "Road Delimiter Color", road.getRoadDelimiterColor(), "MedianStripColor");
                continue;
            }
            if (shape instanceof QueueSerpentine) {
                QueueSerpentine serpentine = (QueueSerpentine) shape;
                argWriter.appendColorField(serpentine, "Belt Barrier Color", serpentine.getBeltBarrierColor());
                continue;
            }
            if (shape instanceof EscalatorGroup) {
                EscalatorGroup group = (EscalatorGroup) shape;
                argWriter.appendColorField(group, "Escalator Balustrade Color", group.getBalustradeColor());
                continue;
            }
            if (shape instanceof Object3D) {
                Object3D object3D = (Object3D) shape;
                if (!object3D.getColorTable().isEmpty()) {
                    code.append(customColorsFieldDecl);
                    code.append(shape.getName());
                    code.append("_customColors_xjal = new Pair[] {");
                    for (Object3DColorMapping mapping : (List<Object3DColorMapping>) (List) object3D.getColorTable()) {
                        code.append(customColorPairStart);
                        code.append(ModelUtilities.prepareUserTextForCodegen(mapping.getName()));
                        code.append("\", ");
                        code.append(ModelCodegenUtils.getColorCode(Object3D.class, "3D Object Color Table", mapping.getColor()));
                        code.append(" ),");
                    }
                    code.append(customColorsEnd);
                }
            }
        }
        int rollbackPoint = markers.size();
        int textLengthBefore = code.length();
        code.append(ShapeCodeGenerator.create(lineSeparator)
                .generateShapesCode(containerElement, superClass, aocShapes, animationElements, datasetExpressions, jointShapeList, processedShapes, (Collection) markupGroups, emptyList, (List) markers, null));
        // The nested generator appends its own markers starting at index rollbackPoint. They are
        // shifted by the text length present before its output was appended, so they point into
        // the combined text.
        ModelCodegenUtils.shiftMarkerPositions(markers, rollbackPoint, textLengthBefore);
        Object injectionCounter = null;
        EnumMap injectionMethodCounters = new EnumMap<>(CodePlacement.class);
        CodePlacement[] placeholders;
        int placeholderCount = (placeholders = CodePlacement.values()).length;
        for (int i = 0; i < placeholderCount; i++) {
            injectionMethodCounters.put(placeholders[i], new Counter());
        }
        Set replicatedShapesSet = new HashSet<>();
        // When there are no processed shapes and no levels, no injection methods are emitted and
        // every counter stays 0, so the setup code below emits no injection calls.
        if (!processedShapes.isEmpty() || !levelGroups.isEmpty()) {
            int cameraCount = 0;
            for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                if ((Object) shape instanceof Camera3D) {
                    cameraCount++;
                }
                String className = ModelCodegenUtils.getShapeClassNameWithHolder(shape, genericHolder);
                // Replicated shapes get an index parameter in their dynamic-parameter method and a
                // ReplicatedShape or population group field instead of a plain field.
                int replicated = shape instanceof IReplicatable && ModelUtilities.isReplicated((IReplicatable) shape) ? 1
                        : 0;
                markerWriter.startBlock();
                code.append(dynamicParamsDocStart);
                code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                code.append(dynamicParamsDocEnd);
                code.append(dynamicParamsIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(dynamicParamsDecl);
                code.append(shape.getName());
                code.append("_SetDynamicParams_xjal( ");
                code.append(className);
                code.append(" shape");
                if (replicated != 0) {
                    code.append(", int index");
                }
                code.append(" ) {");
                argWriter.appendShapeCode(shape, true);
                code.append(dynamicParamsEnd);
                // Shapes whose SetDynamicParams section is reported as used by endSection go into
                // this set. Only those shapes later get the dynamic-parameter call when they are
                // created. The set's name does not limit it to replicated shapes.
                if (markerWriter.endBlock()) {
                    replicatedShapesSet.add(shape);
                }
                if ((Object) shape instanceof TimeColorChart) {
                    code.append(colorRightHandSideIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(colorRightHandSideDecl);
                    code.append(shape.getName());
                    code.append("_ColorRightHandSide( int _index");
                    code.append(replicated != 0 ? ", int index" : "");
                    code.append(colorRightHandSideBody);
                    int mappingIndex = 0;
                    for (ColorMapping mapping : (List<ColorMapping>) (List) ((TimeColorChart) (Object) shape)
                            .getColorConditionExpressions()) {
                        // Each color mapping becomes case 0, 1, 2 and so on. The default returns
                        // the mapping count; with three mappings it returns 3.
                        code.append(colorRightHandSideCaseStart);
                        code.append(mappingIndex++);
                        code.append(colorRightHandSideCaseEnd);
                        markerWriter.beginPlace(mapping, "Item Expression");
                        code.append(colorRightHandSideCodeStart);
                        code.append(mapping.getExpression().getCode());
                        code.append(" ");
                        markerWriter.endPlace();
                        code.append(colorRightHandSideCodeEnd);
                    }
                    code.append(colorRightHandSideDefault);
                    code.append(mappingIndex);
                    code.append(colorRightHandSideEnd);
                }
                if (replicated == 0) {
                    code.append(shapeFieldIndent);
                    code.append(className);
                    code.append(" ");
                    code.append(ModelCodegenUtils.getShapeName(shape));
                    code.append(";");
                    continue;
                }
                // Embedded-object presentations get an Agent parameter in their factory, no
                // replication-count method, and a ShapeAgentPopulationGroup field.
                boolean isEmbeddedShape = shape instanceof EmbeddedObjectPresentation;
                code.append(replicatedShapeStart);
                if (shape instanceof EmbeddedObjectPresentation
                        && ((EmbeddedObjectPresentation) shape).getVisibleCode() != null) {
                    code.append(visibleCodeDocStart);
                    code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                    code.append(visibleCodeDocEnd);
                    code.append(visibleCodeIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(visibleCodeDecl);
                    code.append(shape.getName());
                    code.append(visibleCodeBody);
                    markerWriter.beginPlace(shape, "Visible Code");
                    code.append(visibleCodeStart);
                    code.append(((IVisibleCode) shape).getVisibleCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(visibleCodeEnd);
                }
                code.append(staticPropertiesDocStart);
                code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                code.append(staticPropertiesDocEnd);
                code.append(staticPropertiesIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(staticPropertiesDecl);
                code.append(className);
                code.append(" _");
                code.append(shape.getName());
                code.append("_createShapeWithStaticProperties_xjal( ");
                if (isEmbeddedShape) {
                    code.append("final Agent _a, ");
                }
                code.append("final int _index ) {");
                argWriter.appendContainerCode(containerElement, genericHolder, shape, "shape", true, false, "_index");
                // Replicated controls reset to their default value inside the per-copy factory.
                // Non-replicated ones do so in setup, below.
                if (shape instanceof Control) {
                    markerWriter.startBlock();
                    Control control = (Control) shape;
                    String varName = "shape";
                    if (control instanceof IDefaultValueCode
                            && ((IDefaultValueCode) control).getDefaultValueCode() != null
                            && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0
                            || CodegenUtil.hasDefaultValue((Object) control)) {
                        markerWriter.markBlockUsed();
                        code.append(defaultValueIndent);
                        code.append(varName);
                        code.append(".setValueToDefault();");
                    }
                    markerWriter.endBlock();
                }
                code.append(staticPropertiesEnd);
                if (!isEmbeddedShape) {
                    code.append(replicationDocStart);
                    code.append(CodegenMessages.INTERNAL_METHOD_COMMENT);
                    code.append(replicationDocEnd);
                    code.append(replicationIndent);
                    code.append("@MireMexInternalCodegenAPI");
                    code.append(replicationDecl);
                    code.append(shape.getName());
                    code.append(replicationBody);
                    markerWriter.beginPlace(shape, "ReplicationCode");
                    code.append(replicationCodeStart);
                    code.append(((IReplicatable) shape).getReplicationCode().getCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(replicationEnd);
                }
                code.append(replicatedShapeFieldIndent);
                if (isEmbeddedShape) {
                    code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                } else {
                    code.append("ReplicatedShape<");
                    code.append(className);
                    code.append(">");
                }
                code.append(" ");
                code.append(ModelCodegenUtils.getShapeName(shape));
                code.append(";");
            }
            for (MarkupCollection group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    code.append(layerFieldIndent);
                    code.append(layerElement.getEngineShapeClassName());
                    code.append(" ");
                    code.append(layerElement.getName());
                    code.append(";");
                }
                if (hasItems != 0) {
                    code.append(layerArrayFieldIndent);
                    code.append(group.getCloseMarker());
                    code.append("[] _");
                    code.append(group.getOpenMarker());
                    code.append(layerArrayMethodStart);
                    code.append(group.getCloseMarker());
                    code.append("[] ");
                    code.append(group.getOpenMarker());
                    code.append(layerArrayMethodBody);
                    code.append(group.getOpenMarker());
                    code.append(layerArrayMethodEnd);
                }
            }
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    if (region.isExcludeFromBuild()) {
                        continue;
                    }
                    code.append(gisRegionFieldIndent);
                    code.append(region.getName());
                    code.append(gisRegionMethodStart);
                    code.append(region.getName());
                    code.append(gisRegionMethodBody);
                    code.append(ModelUtilities.prepareUserTextForCodegen(region.getTitle()));
                    code.append("\"");
                    argWriter.appendElementNames((Iterable) region.getRegions(), true, false);
                    code.append(gisRegionMethodEnd);
                }
            }
            CodePlacement[] injectionPoints;
            int injectionPointCount = (injectionPoints = CodePlacement.values()).length;
            for (int pointIndex = 0; pointIndex < injectionPointCount; pointIndex++) {
                CodePlacement placeholder = injectionPoints[pointIndex];
                int counter = 0;
                code.append(injectionMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(injectionMethodDecl);
                code.append(placeholder.getEngineConstant());
                // Each placeholder has its own counter, bumped every time a method is opened.
                // Methods are named with the placeholder constant followed by 0, 1, 2 and so on.
                // The counter's final value is the number of methods the setup code must call.
                code.append(((Counter) injectionMethodCounters.get(placeholder)).value++);
                code.append("_xjal() {");
                // Cameras are created only at BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR and count
                // toward the first method's 100-shape limit. They are excluded from the general
                // creation loop below.
                if (placeholder == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                        if (!((Object) shape instanceof Camera3D)) {
                            continue;
                        }
                        counter++;
                        argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false, replicatedShapesSet.contains(shape), "0");
                    }
                }
                if (placeholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    ((List<AbstractGraphicalElement>) processedShapes).stream().filter(Path.class::isInstance).map(Path.class::cast).forEach(path -> {
                        if (path.isSpeedLimit()) {
                            code.append(speedLimitStart);
                            markerWriter.beginPlace(path, "SPEED_LIMIT_VALUE");
                            code.append(speedLimitCodeStart);
                            code.append(path.getSpeedLimitValue().getCode());
                            markerWriter.endPlace();
                            code.append(speedLimitCodeEnd);
                            code.append(path.getName());
                            code.append(speedLimitEnd);
                        }
                        // Blank code values are skipped, so no limit or bidirectional call is
                        // emitted for them.
                        if (path.isLimitNumberOfTransporters() && !"".equals(path.getLimitNumberOfTransportersCodeValue())) {
                            code.append(transportersLimitStart);
                            markerWriter.beginPlace(path, "LIMIT_NUMBER_OF_TRANSPORTERS_CODE_VALUE");
                            code.append(transportersLimitCodeStart);
                            code.append(path.getLimitNumberOfTransportersCodeValue());
                            code.append(" ");
                            markerWriter.endPlace();
                            code.append(transportersLimitCodeEnd);
                            code.append(path.getName());
                            code.append(transportersLimitEnd);
                        }
                        if (path.getBidirectionalCodeValue() != null && !"".equals(path.getBidirectionalCodeValue())) {
                            code.append(bidirectionalStart);
                            markerWriter.beginPlace(path, "Path bidirectional code value");
                            code.append(bidirectionalCodeStart);
                            code.append(path.getBidirectionalCodeValue());
                            code.append(" ");
                            markerWriter.endPlace();
                            code.append(bidirectionalCodeEnd);
                            code.append(path.getName());
                            code.append(bidirectionalEnd);
                        }
                    });
                }
                int atMethodsAfter = 0;
                // two passes: nodes and other shapes are created in separate passes
                for (int pass = 0; pass < 2; pass++) {
                    atMethodsAfter = atMethodsAfter != 0 ? 0 : 1;
                    for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                        // Cameras are created above and GIS maps in the setup code below, so
                        // neither appears in these passes.
                        if (!((Object) shape instanceof Camera3D) && !((Object) shape instanceof GISMap)) {
                            switch (CodeTemplates.codeInjectionPointSwitchTable()[placeholder.ordinal()]) {
                                case 1:
                                case 2:
                                    {
                                        // A shape is skipped when either of two tests holds.
                                        // First, whether the placeholder is
                                        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR matches whether
                                        // the shape is one of the first listed types (charts,
                                        // groups, material, cranes, lifts, embedded presentations,
                                        // escalators, stoplines). So those types are created only
                                        // at another placeholder, and every other shape only at
                                        // BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR. Second, the pass
                                        // flag matches whether the shape is node-like (connectable
                                        // node, services, switch, GIS route, junction, conveyor
                                        // node). So pass 0 creates non-node shapes and pass 1
                                        // creates node-like ones.
                                        if ((placeholder == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR ? 1 : 0)
                                                == (!(shape instanceof AbstractChart) && !((Object) shape instanceof Group)
                                                && !((Object) shape instanceof IMaterialElement)
                                                && !(shape instanceof Crane) && !(shape instanceof Lift)
                                                && !(shape instanceof EmbeddedObjectPresentation)
                                                && !(shape instanceof EscalatorGroup)
                                                && !((Object) shape instanceof Escalator)
                                                && !(shape instanceof RoadStopline)
                                                && !(shape instanceof RailStopline)
                                                && !(shape instanceof OverheadCrane)
                                                && !(shape instanceof OverheadCraneBridge) ? 0 : 1) || atMethodsAfter
                                                == (!((Object) shape instanceof IConnectableNode)
                                                && !(shape instanceof Services)
                                                && !(shape instanceof RailroadSwitch)
                                                && !((Object) shape instanceof GISRoute)
                                                && !(shape instanceof RoadJunction)
                                                && !((Object) shape instanceof AbstractConveyorNode) ? 0 : 1)) {
                                            continue;
                                        }
                                        // split long injection methods into chunks of 100 shapes
                                        if (++counter >= 100) {
                                            counter = 0;
                                            code.append(injectionMethodSplitEnd);
                                            code.append(injectionMethodSplitIndent);
                                            code.append("@MireMexInternalCodegenAPI");
                                            code.append(injectionMethodSplitDecl);
                                            code.append(placeholder.getEngineConstant());
                                            code.append(((Counter) injectionMethodCounters.get(placeholder)).value++);
                                            code.append("_xjal() {");
                                        }
                                        String shapeClassName = ModelCodegenUtils.getShapeClassName(shape);
                                        int replicated = shape instanceof IReplicatable
                                                && ModelUtilities.isReplicated((IReplicatable) shape) ? 1 : 0;
                                        if (replicated == 0) {
                                            if (placeholder != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                                                code.append(injectionShapeBlockStart);
                                            }
                                            argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false,
                                                    replicatedShapesSet.contains(shape), "0");
                                            if (placeholder != CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                                                code.append(injectionShapeBlockEnd);
                                            }
                                            // Shapes that start hidden are made invisible right
                                            // after creation. Replicated ones do the same inside
                                            // their per-copy factory.
                                            if (ModelCodegenUtils.isHiddenAtRuntime(shape)) {
                                                code.append(injectionHideIndent);
                                                code.append(shape.getName());
                                                code.append(".setVisible( false );");
                                            }
                                        } else if (shape instanceof EmbeddedObjectPresentation) {
                                            EmbeddedObjectPresentation presentation = (EmbeddedObjectPresentation) shape;
                                            code.append(embeddedPresentationIndent);
                                            code.append(shape.getName());
                                            code.append(" = new ");
                                            code.append(ShapeAgentPopulationGroup.class.getSimpleName());
                                            code.append("(this, ");
                                            code.append(ModelCodegenUtils.getEngineConstant(ShapeDrawModeEnum.SHAPE_DRAW_2D3D) /* an embedded presentation has no draw mode of its own */);
                                            code.append(", ");
                                            code.append(presentation.isPublicFlag());
                                            code.append(", ");
                                            code.append(presentation.getOwner().getName());
                                            code.append(") {");
                                            if (presentation.getVisibleCode() != null) {
                                                code.append(embeddedVisibleStart);
                                                code.append(shape.getName());
                                                code.append(embeddedVisibleEnd);
                                            }
                                        } else {
                                            code.append(replicatedShapeInitIndent);
                                            code.append(shape.getName());
                                            code.append(" = new ReplicatedShape<");
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeClassStart);
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeClassMid);
                                            code.append(shapeClassName);
                                            code.append(replicatedShapeFactoryStart);
                                            code.append(shape.getName());
                                            code.append(replicatedShapeFactoryEnd);
                                        }
                                        if (replicated != 0) {
                                            boolean isEmbeddedShape = shape instanceof EmbeddedObjectPresentation;
                                            code.append(replicatedCreateMethodStart);
                                            code.append(shapeClassName);
                                            code.append(" createShapeWithStaticProperties_xjal( ");
                                            if (isEmbeddedShape) {
                                                code.append("final Agent _a, ");
                                            }
                                            code.append("int index ) {");
                                            code.append(replicatedCreateMethodBody);
                                            code.append(shapeClassName);
                                            code.append(" _e = _");
                                            code.append(shape.getName());
                                            code.append("_createShapeWithStaticProperties_xjal( ");
                                            if (isEmbeddedShape) {
                                                code.append("_a, ");
                                            }
                                            code.append("index );");
                                            if (ModelCodegenUtils.isHiddenAtRuntime(shape)) {
                                                code.append(replicatedCreateHide);
                                            }
                                            code.append(replicatedCreateSetup);
                                            // The dynamic-parameter call is added only for shapes
                                            // whose dynamic-parameter section had content.
                                            if (replicatedShapesSet.contains(shape)) {
                                                code.append(replicatedDynamicParamsStart);
                                                code.append(shapeClassName);
                                                code.append(replicatedDynamicParamsMid);
                                                code.append(shape.getName());
                                                code.append(replicatedDynamicParamsEnd);
                                            }
                                            markerWriter.insertCodePlace(shape, 3, true, false);
                                            code.append(replicatedCreateEnd);
                                        }
                                        continue;
                                    }
                                case 3:
                                    if (shape instanceof EmbeddedObjectPresentation) {
                                        EmbeddedObject owner = ((EmbeddedObjectPresentation) shape).getOwner();
                                        if (!ModelUtilities.isReplicated(owner)) {
                                            code.append(embeddedObjectSetIndent);
                                            code.append(shape.getName());
                                            code.append(".setEmbeddedObject_xjal( ");
                                            code.append(owner.getName());
                                            code.append(" );");
                                        }
                                    }
                                    continue;
                                default:
                                    throw new RuntimeException(new StringBuilder("Unsupported placeholder: ")
                                            .append(placeholder).toString());
                            }
                        }
                    }
                }
                code.append(injectionMethodEnd);
            }
            code.append(injectionMethodsEnd);
            if (containerElement instanceof ActiveObjectClass) {
                CodePlacement placeholderInConstructor = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
                code.append(constructorInjectionIndent);
                code.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
                code.append(constructorInjectionDocEnd);
                String numbersPrefixInConstructor = placeholderInConstructor.getEngineConstant();
                if (placeholderInConstructor == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
                    // GIS maps are created here, before layers, and their search bounds are set
                    // only when locked. The order is bottom latitude, left longitude, top
                    // latitude, right longitude.
                    for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                        if ((Object) shape instanceof GISMap) {
                            SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                            argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false, replicatedShapesSet.contains(shape), "0");
                            if (searchParameters.isLockSearchBounds()) {
                                code.append(constructorSearchBoundsIndent);
                                code.append(shape.getName());
                                code.append(".setSearchBounds( ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                                code.append(", ");
                                code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                                code.append(" );");
                            }
                        }
                    }
                    for (MarkupCollection group : markupGroups) {
                        int hasItems = 0;
                        for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                            hasItems = 1;
                            if ((Object) layerElement instanceof GISNetwork) {
                                code.append(constructorGisNetworkIndent);
                                code.append(layerElement.getName());
                                code.append(" = new ");
                                code.append(layerElement.getEngineShapeClassName());
                                code.append("(");
                                code.append(layerElement.getParent().getName());
                                code.append(", \"");
                                code.append(layerElement.getName());
                                code.append("\", ");
                                code.append(layerElement.isShowAtRuntime());
                                code.append(");");
                                continue;
                            }
                            if ((Object) layerElement instanceof RoadNetwork) {
                                RoadNetwork network = (RoadNetwork) (Object) layerElement;
                                code.append(constructorRoadNetworkIndent);
                                code.append(layerElement.getName());
                                code.append(" = new ");
                                code.append(layerElement.getEngineShapeClassName());
                                code.append("(this, \"");
                                code.append(layerElement.getName());
                                code.append("\", ");
                                code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                                code.append(", ");
                                code.append(layerElement.isPublicFlag());
                                code.append(", ");
                                code.append(layerElement.isShowAtRuntime());
                                code.append(", ");
                                code.append(network.getDrivingDirection().getEngineConstant());
                                code.append(", ");
                                code.append(ModelCodegenUtils.getLengthValueCode(network.getLaneWidth()));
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
                            if ((Object) layerElement instanceof Level) {
                                z = ((Level) (Object) layerElement).getZ();
                            } else if ((Object) layerElement instanceof Network) {
                                z = ((Network) (Object) layerElement).getZ();
                            } else if ((Object) layerElement instanceof ConveyorNetwork) {
                                z = ((ConveyorNetwork) (Object) layerElement).getZ();
                            }
                            code.append(constructorLayerIndent);
                            code.append(layerElement.getName());
                            code.append(" = new ");
                            code.append(layerElement.getEngineShapeClassName());
                            code.append("(this, \"");
                            code.append(layerElement.getName());
                            code.append("\", ");
                            code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                            code.append(", ");
                            code.append(z);
                            code.append(", ");
                            code.append(layerElement.isPublicFlag());
                            code.append(", ");
                            code.append(layerElement.isShowAtRuntime());
                            code.append(");  \t\t\t");
                        }
                        // The layer array is assigned only for groups with at least one item,
                        // matching the array fields declared above.
                        if (hasItems != 0) {
                            code.append(constructorLayerArrayIndent);
                            code.append(group.getOpenMarker());
                            code.append("_xjal = ");
                            ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
                            code.append(";");
                        }
                    }
                }
                // Calls every injection method opened for this placeholder, numbered 0 to count
                // minus 1. The count must come from the same counter map used while emitting them,
                // or a method is left uncalled or a missing one is called.
                int injectionNumber = ((Counter) injectionMethodCounters.get(placeholderInConstructor)).value;
                for (int i = 0; i < injectionNumber; i++) {
                    code.append(constructorInjectionCallIndent);
                    code.append(numbersPrefixInConstructor);
                    code.append(i);
                    code.append("_xjal();");
                }
                if (placeholderInConstructor == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    Iterator groupIterator = markupGroups.iterator();
                    while (groupIterator.hasNext()) {
                        for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next())
                                .getItems()) {
                            code.append(constructorLayerInitIndent);
                            code.append(layerElement.getName());
                            code.append("_xjal();");
                        }
                    }
                    for (Level level : (Collection<Level>) levelGroups) {
                        code.append(constructorLevelInitIndent);
                        code.append(level.getName());
                        code.append(".initialize();");
                    }
                    CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()),
                            GISNetwork.class).forEach(network -> {
                        code.append(constructorGisNetworkInitIndent);
                        code.append(network.getName());
                        code.append(".initialize();");
                    });
                    if (gisMap != null) {
                        for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                            code.append(constructorGisRegionIndent);
                            code.append(region.getName());
                            code.append(" = _");
                            code.append(region.getName());
                            code.append("_xjal();");
                        }
                    }
                }
                if (placeholderInConstructor == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
                    int unusedIndex = 0;
                    int needComma;
                    if (superClass == null) {
                        code.append(constructorPresentationStart);
                        code.append(containerElement.getName());
                        code.append(".this, true, 0, 0, 0, 0 ");
                        needComma = 1;
                    } else {
                        code.append(constructorPresentationSuper);
                        needComma = 1;
                    }
                    // Every top-level shape is preceded by ", ", because the fixed arguments
                    // before the list already need a separator.
                    for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) (Iterable) ModelCodegenUtils.getAnimationElementsWithScale(containerElement)) {
                        if (needComma != 0) {
                            code.append(", ");
                        }
                        code.append(ModelCodegenUtils.getShapeName(shape));
                        needComma = 1;
                    }
                    if (ModelCodegenUtils.isWindow3DCompatible(containerElement, processedShapes)) {
                        if (needComma != 0) {
                            code.append(", ");
                        }
                        code.append(constructorLightIndent);
                        code.append(constructorLightFactory);
                        code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                        code.append("( null, false, true )");
                    }
                    code.append(" );");
                    if (containerElement instanceof ActiveObjectClass) {
                        ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                        if (aoc.getSceneBackgroundColor() != null) {
                            code.append(constructorSceneBackgroundIndent);
                            code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color",
                                    aoc.getSceneBackgroundColor()));
                            code.append(" );");
                        }
                        if (aoc.getSceneGridColor() != null) {
                            code.append(constructorSceneGridIndent);
                            code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                            code.append(" );");
                        }
                        Point sceneCenter = null;
                        for (Control control : (Collection<Control>) animationElements) {
                            if (!((Object) control instanceof Window3D)) {
                                continue;
                            }
                            Window3D window3D = (Window3D) (Object) control;
                            code.append(constructorCameraIndent);
                            code.append(window3D.getName());
                            code.append(".setCamera( ");
                            // An excluded or absent camera is replaced by a default camera 300
                            // units beyond the scene center in y and at height 300, with angles of
                            // pi/4 and -pi/2. The scene center is computed once per loop.
                            if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                                code.append(window3D.getCamera().getName());
                                code.append(", ");
                                code.append(window3D.isFollowCamera());
                            } else {
                                if (sceneCenter == null) {
                                    sceneCenter = ModelCodegenUtils.getCenterOfAnimation(aoc);
                                }
                                code.append("new Camera3D( ");
                                code.append(sceneCenter.x);
                                code.append(", ");
                                code.append(sceneCenter.y + 300);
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
                code.append(constructorInjectionEnd);
            }
            if (cameraCount > 0) {
                code.append(camerasMethodDocStart);
                code.append(camerasMethodIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(camerasMethodDecl);
                for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
                    if (!((Object) shape instanceof Camera3D)) {
                        continue;
                    }
                    code.append(cameraPut);
                    code.append(ModelUtilities.prepareUserTextForCodegen(ModelCodegenUtils.getShapeName(shape)));
                    code.append("\", this.");
                    code.append(ModelCodegenUtils.getShapeName(shape));
                    code.append(" );");
                }
                code.append(camerasMethodCount);
                code.append(cameraCount);
                code.append(camerasMethodEnd);
            }
        }
        if (superClass == null) {
            code.append(presentationFieldDecl);
        }
        code.append(beforeSetupBlockEnd);
        code.append(firstSetupMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(firstSetupMethodDecl);
        code.append(loadFromDatabaseMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(loadFromDatabaseMethodDecl);
        markerWriter.startBlock();
        code.append(loadFromDatabaseBodyStart);
        // Fills the table functions declared above without an initializer.
        for (TableFunction function : (List<TableFunction>) tableFunctions) {
            if (function.isLoadFromDatabase()) {
                markerWriter.markBlockUsed();
                code.append(tableDatabaseIfStart);
                code.append(function.getName());
                code.append(tableDatabaseIfBody);
                code.append(function.getName());
                code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                code.append(ModelCodegenUtils.generateQueryText(function.getValuesQuery()));
                code.append(tableDatabaseBuildStart);
                code.append(function.getInterpolationMethod().getEngineConstant());
                code.append(", ");
                code.append(function.getApproximationOrder());
                code.append(", ");
                code.append(function.getOutOfRangeBehaviour().getEngineConstant());
                code.append(tableDatabaseCustomValueStart);
                code.append(CommonCodegenUtils.prepareDoubleForCodegen(function.getOutOfRangeCustomValue()));
                code.append(tableDatabaseEnd);
            }
        }
        for (Schedule schedule : (List<Schedule>) (List) ModelUtilities.filterIgnored(containerElement.getSchedules())) {
            if (schedule.isLoadFromDatabase()) {
                markerWriter.markBlockUsed();
                code.append(scheduleDatabaseIfStart);
                code.append(schedule.getName());
                code.append(scheduleDatabaseQueryStart);
                code.append(ModelCodegenUtils.generateQueryText(schedule.getIntervalsQuery()));
                code.append(scheduleDatabaseBuildStart);
                code.append(schedule.getName());
                code.append(scheduleDatabaseValueType);
                code.append(schedule.getValueType().getEngineConstant());
                code.append(scheduleDatabaseSundayFirst);
                code.append(schedule.getFirstDayOfWeek() == FirstDayOfWeekEnum.sunday);
                code.append(scheduleDatabaseDaysRepeat);
                code.append(schedule.getRepeatTimeInterval() == RepeatTimeIntervalEnum.days);
                code.append(scheduleDatabaseRepeatTime);
                code.append(schedule.getRepeatTime());
                code.append(scheduleDatabaseIntervalsMode);
                code.append(schedule.getRepresentationMode() != RepresentationModeEnum.exactTimes);
                code.append(scheduleDatabaseTimeUnits);
                code.append(schedule.getRepresentationType() == RepresentationTypeEnum.timeUnits);
                code.append(scheduleDatabaseInterval);
                code.append(schedule.getTimeUnitsInterval().getMilliseconds());
                code.append(scheduleDatabaseEnd);
            }
        }
        for (CustomDistribution distribution : (List<CustomDistribution>) customDistributions) {
            if (distribution.isLoadFromDatabase()) {
                markerWriter.markBlockUsed();
                code.append(distributionDatabaseIfStart);
                code.append(distribution.getName());
                code.append(" == null) {");
                String ownerCode = distribution.isStaticModificator() ? "" : ".setOwner(this)";
                if (distribution.getType() == CustomDistributionTypeEnum.OPTIONS) {
                    code.append(distributionOptionsDatabaseIndent);
                    code.append(distribution.getName());
                    code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                    // An options distribution with no list writes the literal
                    // OPTION_LIST_NOT_DEFINED as its class name.
                    code.append(ModelCodegenUtils.getDistributionQueryText(distribution));
                    code.append(")");
                    code.append(ownerCode);
                    code.append(".buildCustomDistributionOfOptions(");
                    code.append(distribution.getOptionsList() != null ? distribution.getOptionsList().getName()
                            : "OPTION_LIST_NOT_DEFINED");
                    code.append(".class);");
                } else {
                    code.append(distributionDatabaseIndent);
                    code.append(distribution.getName());
                    code.append(" = new TableElementDatabaseBuilder(this).setSqlQuery(");
                    code.append(ModelCodegenUtils.getDistributionQueryText(distribution));
                    code.append(")");
                    code.append(ownerCode);
                    code.append(distributionDatabaseBuildStart);
                    code.append(distribution.getDefinitionType().name());
                    code.append("\", ");
                    code.append(distribution.getInterpolationMethod().getEngineConstant());
                    code.append(distributionDatabaseBuildEnd);
                }
                code.append(distributionDatabaseIfEnd);
            }
        }
        code.append(loadFromDatabaseEnd);
        markerWriter.endBlock();
        code.append(frameWidthStart);
        code.append(Math.round(model.getFrame().getWidth()));
        code.append(frameHeightStart);
        code.append(Math.round(model.getFrame().getHeight()));
        code.append(frameEnd);
        code.append(destroyMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(destroyMethodDecl);
        markerWriter.startBlock();
        code.append(destroyBodyStart);
        code.append(CodegenMessages.DESTROY_SECTION);
        for (Database database : (List<Database>) (List) experiment.getDatabases()) {
            if (database.isExcludeFromBuild()) {
                continue;
            }
            markerWriter.markBlockUsed();
            code.append(databaseDestroyIndent);
            code.append(database.getName());
            code.append(".destroy();");
        }
        for (TextFile textFile : (List<TextFile>) (List) experiment.getTextFiles()) {
            if (textFile.isExcludeFromBuild()) {
                continue;
            }
            markerWriter.markBlockUsed();
            code.append(textFileCloseIndent);
            code.append(textFile.getName());
            code.append(".close();");
        }
        for (ExcelFile excelFile : (List<ExcelFile>) (List) experiment.getExcelFiles()) {
            if (!excelFile.isExcludeFromBuild() && excelFile.isSaveOnDispose()) {
                markerWriter.markBlockUsed();
                code.append(excelFileWriteIndent);
                code.append(excelFile.getName());
                code.append(".writeFile();");
            }
        }
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            if (shape instanceof IEngineDestroyableClass) {
                markerWriter.markBlockUsed();
                code.append(engineDestroyIndent);
                code.append(shape.getName());
                code.append(".");
                code.append(((IEngineDestroyableClass) shape).getEngineDestroyMethodName());
                code.append("();");
            }
        }
        markerWriter.endBlock();
        if (!analysisDataElements.isEmpty()) {
            code.append(destroyAnalysisCommentStart);
            code.append(CodegenMessages.DATA_ELEMENTS_SECTION);
        }
        if (containerElement instanceof ActiveObjectClass && ((ActiveObjectClass) containerElement).isAutocreate()) {
            for (DynamicVariable variable : (Collection<DynamicVariable>) (Collection) ((ActiveObjectClass) containerElement)
                    .getDynamicVariables()) {
                if (variable.isExcludeFromBuild()) {
                    continue;
                }
                if (variable.isArray()) {
                    ModelCodegenUtils.getFlattenedSize(variable);
                    code.append(dataSetArrayDestroyIndent);
                    code.append(variable.getName());
                    code.append(dataSetArrayDestroyEnd);
                    continue;
                }
                code.append(dataSetDestroyIndent);
                code.append(variable.getName());
                code.append(".destroyUpdater_xjal();");
            }
        }
        Iterator destroyExpressionHolders = new FilteredIterable<>(datasetExpressions, IDatasetExpressions.class);
        while (destroyExpressionHolders.hasNext()) {
            for (ColoredExpression expression : (List<ColoredExpression>) (List) ((IDatasetExpressions) destroyExpressionHolders.next())
                    .getDatasetExpressions()) {
                if (!expression.isExpression2()) {
                    continue;
                }
                code.append(expressionDestroyIndent);
                code.append(ModelCodegenUtils.getDatasetVariableName(expression));
                code.append(".destroyUpdater_xjal();");
            }
        }
        for (AbstractDataElement analysisElement : (List<AbstractDataElement>) analysisDataElements) {
            code.append(dataElementDestroyIndent);
            code.append(analysisElement.getName());
            code.append(".destroyUpdater_xjal();");
        }
        for (Iterator loggedIterator = new JointCollection(new Collection[]{analysisDataElements, datasetExpressions}).iterator(); loggedIterator.hasNext();) {
            IDataUpdatingElement dataElement = (IDataUpdatingElement) loggedIterator.next();
            if (!dataElement.isLogging()) {
                continue;
            }
            if (!(dataElement instanceof Statistics) && !(dataElement instanceof HistogramData)
                    && !(dataElement instanceof DataSet)) {
                if (dataElement instanceof IDatasetExpressions) {
                    IDatasetExpressions expressions = (IDatasetExpressions) dataElement;
                    int expressionIndex = 1;
                    for (ColoredExpression expression : (List<ColoredExpression>) (List) expressions.getDatasetExpressions()) {
                        if (!expression.isExpression2()) {
                            continue;
                        }
                        String title = expression.getTitle();
                        if (title.trim().isEmpty()) {
                            // Blank titles fall back to a position among the isExpression2
                            // expressions only. The third such expression becomes Value_3 and is
                            // logged as "<element> : Value_3".
                            title = new StringBuilder("Value_").append(expressionIndex).toString();
                        }
                        code.append(expressionLogIndent);
                        code.append(ModelCodegenUtils.getDatasetVariableName(expression));
                        code.append(", \"");
                        code.append(dataElement.getName());
                        code.append(" : ");
                        code.append(ModelUtilities.prepareUserTextForCodegen(title));
                        code.append("\" );");
                        expressionIndex++;
                    }
                }
                continue;
            }
            code.append(dataElementLogIndent);
            code.append(dataElement.getName());
            code.append(", \"");
            code.append(dataElement.getName());
            code.append("\" );");
        }
        code.append(destroyMethodEnd);
        if (experiment.getAdditionalCode() != null) {
            code.append(additionalCodeIndent);
            code.append(CodegenMessages.ADDITIONAL_CODE_BEGIN);
            markerWriter.beginPlace(experiment, "Additional Code");
            code.append(additionalCodeStart);
            code.append(experiment.getAdditionalCode());
            code.append(" ");
            markerWriter.endPlace();
            code.append(additionalCodeEnd);
            code.append(CodegenMessages.ADDITIONAL_CODE_END);
            code.append(additionalCodeTail);
        }
        // A main method is emitted only when bit 4 or bit 8 of flags is set and bit 1 is clear.
        // With flags 4 or 8 you get main; with 5 or 9 you do not.
        if (((flags & 4L) != 4L && (flags & 8L) != 8L || (flags & 1L) != 0L ? 0 : 1) != 0) {
            code.append(mainMethodDocStart);
            code.append(mainMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(mainMethodDecl);
            code.append(experiment.getName());
            code.append(".class );");
            code.append(mainMethodBody);
            code.append(experiment.getName());
            code.append(" ex = new ");
            code.append(experiment.getName());
            code.append(mainMethodNew);
            code.append(mainMethodEnd);
        }
        markerWriter.insertCodePlace(experiment, 1, true, false);
        // The snapshot hook uses the same bits 4 and 8 as main, but ignores bit 1.
        if ((flags & 4L) == 4L || (flags & 8L) == 8L) {
            markerWriter.startBlock();
            code.append(snapshotMethodDocStart);
            code.append(snapshotMethodIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(snapshotMethodDecl);
            // Collection variables not saved in a snapshot are recreated empty by this hook.
            for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
                if (!variable.isSaveInSnapshot()) {
                    markerWriter.markBlockUsed();
                    code.append(snapshotVariableIndent);
                    code.append(variable.getName());
                    code.append(" = new ");
                    code.append(variable.getCollectionClass());
                    ModelCodegenUtils.appendCollectionTypeParameters(code, variable);
                    code.append("();");
                }
            }
            code.append(snapshotMethodEnd);
            markerWriter.endBlock();
        }
        code.append(rngMethodDocStart);
        code.append(rngMethodDoc);
        code.append(rngMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(rngMethodDecl);
        // The generator is either the default, a fixed seed, or user code; any other mode throws
        // with its value.
        switch (randomGenerationTypeSwitchTable()[experiment.getRandomNumberGenerationType().ordinal()]) {
            case 1:
                {
                    code.append(rngDefaultBody);
                    break;
                }
            case 2:
                {
                    code.append(rngSeedStart);
                    code.append(experiment.getSeedValue());
                    code.append(" );");
                    break;
                }
            case 3:
                {
                    code.append(rngCustomStart);
                    markerWriter.beginPlace(experiment, "Custom Generator Code");
                    code.append(rngCustomCodeStart);
                    code.append(experiment.getCustomGeneratorCode());
                    code.append(" ");
                    markerWriter.endPlace();
                    code.append(rngCustomEnd);
                    break;
                }
            default:
                throw new IllegalStateException(String.valueOf(experiment.getRandomNumberGenerationType()));
        }
        code.append(rngMethodEnd);
        code.append(createRootIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(createRootDecl);
        code.append(agentName);
        code.append(" createRoot( Engine engine ) {");
        if (experiment.getActiveObjectClass() != null) {
            code.append(createRootBodyStart);
            code.append(CodegenMessages.ROOT_CREATION_COMMENT);
            code.append(createRootNew);
            code.append(agentName);
            code.append("( engine, null, null )");
            markerWriter.startBlock();
            code.append(" {");
            // Function-like parameters with a non-empty value become overrides in an anonymous
            // subclass. Each override delegates to root_<name>_xjal with this and the arguments,
            // and actions omit return.
            for (ParamValue value : (List<ParamValue>) (List) experiment.getParamValues()) {
                if (!value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod(value.getParameter())
                        && !ModelUtilities.isEmpty(value.getValue())) {
                    Parameter parameter = (Parameter) value.getParameter();
                    markerWriter.markBlockUsed();
                    code.append(parameterMethodIndent);
                    code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                    code.append(" ");
                    code.append(parameter.getName());
                    code.append("( ");
                    argWriter.appendTypedParameters(parameter.getArguments(), false, false, experiment, genericHolder);
                    code.append(parameterMethodBody);
                    if (!ModelUtilities.isAction(parameter)) {
                        code.append("return ");
                    }
                    code.append("root_");
                    code.append(parameter.getName());
                    code.append("_xjal( this");
                    argWriter.appendNames(parameter.getArguments(), true, false);
                    code.append(parameterMethodEnd);
                }
            }
            markerWriter.insertCodePlace(experiment.getActiveObjectClass(), 3, true, false);
            code.append(createRootClassEnd);
            markerWriter.endBlock();
            code.append(";");
        } else {
            code.append(createRootNoAgentStart);
            code.append(CodegenMessages.MISSING_TOP_LEVEL_AGENT);
            code.append("\");");
        }
        code.append(createRootEnd);
        code.append(setupRootParametersIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setupRootParametersDecl);
        code.append(agentName);
        code.append(" ");
        code.append("self");
        code.append(setupRootParametersBody);
        code.append(agentName);
        code.append(" root = ");
        code.append("self");
        code.append("; // for compatibility");
        List paramValues = experiment.getParamValues();
        for (int pIndex = 0; pIndex < paramValues.size(); pIndex++) {
            ParamValue value = (ParamValue) paramValues.get(pIndex);
            Parameter parameter = (Parameter) value.getParameter();
            if (!parameter.isExcludeFromBuild() && !ModelUtilities.isMethod(parameter)) {
                // For example, a parameter named rate gets the local name rate_xjal.
                String localParamName = new StringBuilder(String.valueOf(parameter.getName())).append("_xjal").toString();
                code.append(parameterLocalIndent);
                code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                code.append(" ");
                code.append(localParamName);
                code.append(";");
                // A parameter with a custom value uses the value code written here; otherwise it
                // uses the agent's generated default-value method.
                if (hasParamValueCode(value)) {
                    argWriter.appendParameterAssignment(experiment, new StringBuilder("Parameter Value ").append(pIndex).toString(),
                            experiment.getActiveObjectClass(), parameter, value.getValue(), localParamName, 2, genericHolder);
                } else {
                    code.append(parameterDefaultStart);
                    code.append(localParamName);
                    code.append(" = ");
                    code.append("self");
                    code.append("._");
                    code.append(value.getParameter().getName());
                    code.append("_DefaultValue_xjal();");
                }
                code.append(parameterSetStart);
                code.append(parameterSetterIndent);
                code.append("self");
                code.append(".set_");
                code.append(parameter.getName());
                code.append("( ");
                code.append(localParamName);
                code.append(parameterSetterEnd);
                code.append(parameterFieldIndent);
                code.append("self");
                code.append(".");
                code.append(parameter.getName());
                code.append(" = ");
                code.append(localParamName);
                code.append(parameterFieldEnd);
            }
        }
        code.append(setupRootParametersEnd);
        if (experiment.getBeforeSimulationRunCode() != null) {
            code.append(beforeRunDocStart);
            code.append(beforeRunIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(beforeRunDecl);
            code.append(agentName);
            code.append(beforeRunMid);
            code.append(CodegenMessages.BEFORE_SIMULATION_RUN_SECTION);
            code.append(beforeRunBody);
            markerWriter.beginPlace(experiment, "Before Simulation Run code");
            code.append(beforeRunCodeStart);
            code.append(experiment.getBeforeSimulationRunCode());
            code.append(" ");
            markerWriter.endPlace();
            code.append(beforeRunEnd);
        }
        for (int pIndex = 0; pIndex < paramValues.size(); pIndex++) {
            ParamValue value = (ParamValue) paramValues.get(pIndex);
            if (!value.getParameter().isExcludeFromBuild() && ModelUtilities.isMethod(value.getParameter())
                    && hasParamValueCode(value)) {
                Parameter parameter = (Parameter) value.getParameter();
                code.append(rootParameterIndent);
                code.append("@MireMexInternalCodegenAPI");
                code.append(rootParameterDecl);
                code.append(genericHolder.substituteGenericForType(ModelUtilities.getGeneratedType(parameter), experiment));
                code.append(" root_");
                code.append(parameter.getName());
                code.append("_xjal( final ");
                code.append(agentName);
                code.append(" ");
                code.append("self");
                argWriter.appendTypedParameters(parameter.getArguments(), true, false, experiment, genericHolder);
                code.append(" ) {");
                argWriter.appendParameterAssignment(experiment, new StringBuilder("Parameter Value ").append(pIndex).toString(),
                        experiment.getActiveObjectClass(), parameter, value.getValue(), null, 2, genericHolder);
                code.append(rootParameterEnd);
            }
        }
        code.append(setupEngineDocStart);
        code.append(CodegenMessages.ENGINE_SETTINGS_SECTION);
        code.append(setupEngineDocEnd);
        code.append(setupEngineIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(setupEngineDecl);
        code.append(absoluteAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getAbsoluteAccuracy()));
        code.append(relativeAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getRelativeAccuracy()));
        code.append(timeAccuracyStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getTimeAccuracy()));
        code.append(fixedTimeStepStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(model.getFixedTimeStep()));
        code.append(diffMethodStart);
        code.append(model.getDiffEquationsNumericalMethod().getEngineConstant());
        code.append(algebraicMethodStart);
        code.append(model.getAlgebraicEquationsNumericalMethod().getEngineConstant());
        code.append(mixedMethodStart);
        code.append(model.getMixedEquationsNumericalMethod().getEngineConstant());
        code.append(" );");
        // Emits only when flags has no bit set above the low 19 bits, so values 0 to 524,287 pass
        // and anything larger or negative throws. The check also makes the int cast in the next
        // emitted value lossless. It runs after most of the class text has been built, so a bad
        // flags value fails late.
        if ((flags | 0x7ffffL) != 524287L) {
            throw new IllegalStateException();
        }
        code.append(engineNumberStart);
        // The emitted number is the constant XOR the flags. Because of the check above, it depends
        // on all 19 low bits of flags.
        code.append(0x68435 ^ (int) flags);
        code.append(simultaneousEventsModeStart);
        // Simultaneous events are always ordered LIFO in the generated engine setup.
        code.append(SelectionModeForSimultaneousEventsEnum.LIFO.getEngineConstant());
        code.append(initialTimeStart);
        code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelProps.getInitialTime()));
        code.append(timeUnitStart);
        code.append(model.getModelTimeUnit().getEngineConstant());
        code.append(startDateStart);
        code.append(CommonCodegenUtils.getToDateCode(modelProps.getInitialDate()));
        code.append(" );");
        // Only stop-at-date and stop-at-time emit a stop call; other stop options emit nothing.
        if (modelProps.getStopOption() == StopOptionsEnum.STOP_AT_DATE) {
            code.append(stopDateStart);
            code.append(CommonCodegenUtils.getToDateCode(modelProps.getFinalDate()));
            code.append(" );");
        } else if (modelProps.getStopOption() == StopOptionsEnum.STOP_AT_TIME) {
            code.append(stopTimeStart);
            code.append(CommonCodegenUtils.prepareDoubleForCodegen(modelProps.getFinalTime()));
            code.append(" );");
        }
        code.append(realTimeModeStart);
        code.append(experiment.isRealTimeMode());
        code.append(" );");
        // The real-time scale is written only in real-time mode.
        if (experiment.isRealTimeMode()) {
            code.append(realTimeScaleStart);
            code.append(presProps.getRealTimeScale());
            code.append(" );");
        }
        code.append(presentationDocStart);
        code.append(CodegenMessages.SETUP_SECTION);
        code.append(presentationDocEnd);
        code.append(presentationIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(presentationDecl);
        code.append(presentationTitleStart);
        code.append(ModelUtilities.prepareUserTextForCodegen(presProps.getTitle()));
        code.append(presentationTitleEnd);
        CodePlacement setupPlaceholder = CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR;
        code.append(setupInjectionIndent);
        code.append(CodegenMessages.BEFORE_PARAMETERS_SECTION);
        String setupPrefix = setupPlaceholder.getEngineConstant();
        if (setupPlaceholder == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(setupSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupCollection group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(setupGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(setupRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(ModelCodegenUtils.getLengthValueCode(network.getLaneWidth()));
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
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(setupLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(setupLayerArrayIndent);
                    code.append(group.getOpenMarker());
                    code.append("_xjal = ");
                    ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int setupInjectionNumber = ((Counter) injectionMethodCounters.get(setupPlaceholder)).value;
        for (int i = 0; i < setupInjectionNumber; i++) {
            code.append(setupInjectionCallIndent);
            code.append(setupPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (setupPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next())
                        .getItems()) {
                    code.append(setupLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(setupLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(setupGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(setupGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (setupPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(setupPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(setupPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) (Iterable) ModelCodegenUtils.getAnimationElementsWithScale(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(ModelCodegenUtils.getShapeName(shape));
                needComma = 1;
            }
            if (ModelCodegenUtils.isWindow3DCompatible(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(setupLightIndent);
                code.append(setupLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(setupSceneBackgroundIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(setupSceneGridIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(setupCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = ModelCodegenUtils.getCenterOfAnimation(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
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
        markerWriter.startBlock();
        code.append(connectBodyStart);
        for (Database database : (List<Database>) (List) experiment.getDatabases()) {
            if (!database.isExcludeFromBuild() && database.isConnectOnStartup()) {
                markerWriter.markBlockUsed();
                code.append(databaseConnectIndent);
                code.append(String.format(CodegenMessages.DATABASE_CONNECT_COMMENT, database.getName()));
                code.append(databaseConnectMid);
                code.append(database.getName());
                code.append(".getConnection();");
            }
        }
        for (ExcelFile excelFile : (List<ExcelFile>) (List) experiment.getExcelFiles()) {
            if (!excelFile.isExcludeFromBuild() && excelFile.isLoadOnStartup()) {
                markerWriter.markBlockUsed();
                code.append(excelFileReadIndent);
                code.append(excelFile.getName());
                code.append(".readFile();");
            }
        }
        code.append(connectBodyEnd);
        markerWriter.endBlock();
        code.append(queriesExecuteStart);
        for (Query query : (List<Query>) (List) experiment.getQueries()) {
            if (!query.isExcludeFromBuild() && query.isMapping() && query.isExecuteOnStartup()) {
                code.append(queryExecuteIndent);
                code.append(query.getName());
                code.append(".executeAndMap();");
            }
        }
        // Only the AFTER_PARAMETERS_IN_CREATE_METHOD branches apply to this placeholder: the
        // injection calls, layer, level and GIS initialization, and the presentation with its
        // scene settings.
        CodePlacement createPlaceholder = CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD;
        code.append(createInjectionIndent);
        code.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
        String createPrefix = createPlaceholder.getEngineConstant();
        if (createPlaceholder == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(createSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupCollection group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(createGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(createRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(ModelCodegenUtils.getLengthValueCode(network.getLaneWidth()));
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
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(createLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(createLayerArrayIndent);
                    code.append(group.getOpenMarker());
                    code.append("_xjal = ");
                    ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int createInjectionNumber = ((Counter) injectionMethodCounters.get(createPlaceholder)).value;
        for (int i = 0; i < createInjectionNumber; i++) {
            code.append(createInjectionCallIndent);
            code.append(createPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (createPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next())
                        .getItems()) {
                    code.append(createLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(createLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(createGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(createGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (createPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(createPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(createPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) (Iterable) ModelCodegenUtils.getAnimationElementsWithScale(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(ModelCodegenUtils.getShapeName(shape));
                needComma = 1;
            }
            if (ModelCodegenUtils.isWindow3DCompatible(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(createLightIndent);
                code.append(createLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(createSceneBackgroundIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(createSceneGridIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(createCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = ModelCodegenUtils.getCenterOfAnimation(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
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
        // For this placeholder, only the numbered injection calls are emitted.
        CodePlacement startPlaceholder = CodePlacement.BEFORE_START_AFTER_CREATE;
        code.append(startInjectionIndent);
        code.append(CodegenMessages.AFTER_PARAMETERS_SECTION);
        String startPrefix = startPlaceholder.getEngineConstant();
        if (startPlaceholder == CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR) {
            for (AbstractShape shape : (Collection<AbstractShape>) aocShapes) {
                if ((Object) shape instanceof GISMap) {
                    SearchParameters searchParameters = ((GISMap) (Object) shape).getSearchParameters();
                    argWriter.appendContainerCode(containerElement, genericHolder, shape, ModelCodegenUtils.getShapeName(shape), false, replicatedShapesSet.contains(shape), "0");
                    if (searchParameters.isLockSearchBounds()) {
                        code.append(startSearchBoundsIndent);
                        code.append(shape.getName());
                        code.append(".setSearchBounds( ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaBottomLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaLeftLongitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaTopLatitude()));
                        code.append(", ");
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(searchParameters.getAreaRightLongitude()));
                        code.append(" );");
                    }
                }
            }
            for (MarkupCollection group : markupGroups) {
                int hasItems = 0;
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) group.getItems()) {
                    hasItems = 1;
                    if ((Object) layerElement instanceof GISNetwork) {
                        code.append(startGisNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(");
                        code.append(layerElement.getParent().getName());
                        code.append(", \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(");");
                        continue;
                    }
                    if ((Object) layerElement instanceof RoadNetwork) {
                        RoadNetwork network = (RoadNetwork) (Object) layerElement;
                        code.append(startRoadNetworkIndent);
                        code.append(layerElement.getName());
                        code.append(" = new ");
                        code.append(layerElement.getEngineShapeClassName());
                        code.append("(this, \"");
                        code.append(layerElement.getName());
                        code.append("\", ");
                        code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                        code.append(", ");
                        code.append(layerElement.isPublicFlag());
                        code.append(", ");
                        code.append(layerElement.isShowAtRuntime());
                        code.append(", ");
                        code.append(network.getDrivingDirection().getEngineConstant());
                        code.append(", ");
                        code.append(ModelCodegenUtils.getLengthValueCode(network.getLaneWidth()));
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
                    if ((Object) layerElement instanceof Level) {
                        z = ((Level) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof Network) {
                        z = ((Network) (Object) layerElement).getZ();
                    } else if ((Object) layerElement instanceof ConveyorNetwork) {
                        z = ((ConveyorNetwork) (Object) layerElement).getZ();
                    }
                    code.append(startLayerIndent);
                    code.append(layerElement.getName());
                    code.append(" = new ");
                    code.append(layerElement.getEngineShapeClassName());
                    code.append("(this, \"");
                    code.append(layerElement.getName());
                    code.append("\", ");
                    code.append(ModelCodegenUtils.getDrawModeCode(layerElement));
                    code.append(", ");
                    code.append(z);
                    code.append(", ");
                    code.append(layerElement.isPublicFlag());
                    code.append(", ");
                    code.append(layerElement.isShowAtRuntime());
                    code.append(");  \t\t\t");
                }
                if (hasItems != 0) {
                    code.append(startLayerArrayIndent);
                    code.append(group.getOpenMarker());
                    code.append("_xjal = ");
                    ModelCodegenUtils.appendArrayInitializer(code, group.getCloseMarker(), group.getOpenMarker(), superClass != null, group.getItems());
                    code.append(";");
                }
            }
        }
        int startInjectionNumber = ((Counter) injectionMethodCounters.get(startPlaceholder)).value;
        for (int i = 0; i < startInjectionNumber; i++) {
            code.append(startInjectionCallIndent);
            code.append(startPrefix);
            code.append(i);
            code.append("_xjal();");
        }
        if (startPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            Iterator groupIterator = markupGroups.iterator();
            while (groupIterator.hasNext()) {
                for (AbstractAnimationLayerElement layerElement : (Collection<AbstractAnimationLayerElement>) ((MarkupCollection) groupIterator.next())
                        .getItems()) {
                    code.append(startLayerInitIndent);
                    code.append(layerElement.getName());
                    code.append("_xjal();");
                }
            }
            for (Level level : (Collection<Level>) levelGroups) {
                code.append(startLevelInitIndent);
                code.append(level.getName());
                code.append(".initialize();");
            }
            CollectionUtils.streamByType(markupGroups.stream().flatMap(group -> group.getItems().stream()), GISNetwork.class)
                    .forEach(network -> {
                code.append(startGisNetworkInitIndent);
                code.append(network.getName());
                code.append(".initialize();");
            });
            if (gisMap != null) {
                for (GISMultiRegion region : (Collection<GISMultiRegion>) (Collection) gisMap.getGISMultiRegions()) {
                    code.append(startGisRegionIndent);
                    code.append(region.getName());
                    code.append(" = _");
                    code.append(region.getName());
                    code.append("_xjal();");
                }
            }
        }
        if (startPlaceholder == CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD) {
            int unusedIndex = 0;
            int needComma;
            if (superClass == null) {
                code.append(startPresentationStart);
                code.append(containerElement.getName());
                code.append(".this, true, 0, 0, 0, 0 ");
                needComma = 1;
            } else {
                code.append(startPresentationSuper);
                needComma = 1;
            }
            for (AbstractGraphicalElement shape : (Iterable<AbstractGraphicalElement>) (Iterable) ModelCodegenUtils.getAnimationElementsWithScale(containerElement)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(ModelCodegenUtils.getShapeName(shape));
                needComma = 1;
            }
            if (ModelCodegenUtils.isWindow3DCompatible(containerElement, processedShapes)) {
                if (needComma != 0) {
                    code.append(", ");
                }
                code.append(startLightIndent);
                code.append(startLightFactory);
                code.append(LightPredefinedTypeEnum.DAYLIGHT.getEngineFactoryMethod());
                code.append("( null, false, true )");
            }
            code.append(" );");
            if (containerElement instanceof ActiveObjectClass) {
                ActiveObjectClass aoc = (ActiveObjectClass) containerElement;
                if (aoc.getSceneBackgroundColor() != null) {
                    code.append(startSceneBackgroundIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Background Color", aoc.getSceneBackgroundColor()));
                    code.append(" );");
                }
                if (aoc.getSceneGridColor() != null) {
                    code.append(startSceneGridIndent);
                    code.append(ModelCodegenUtils.getColorCode(ActiveObjectClass.class, "Scene Grid Color", aoc.getSceneGridColor()));
                    code.append(" );");
                }
                Point sceneCenter = null;
                for (Control control : (Collection<Control>) animationElements) {
                    if (!((Object) control instanceof Window3D)) {
                        continue;
                    }
                    Window3D window3D = (Window3D) (Object) control;
                    code.append(startCameraIndent);
                    code.append(window3D.getName());
                    code.append(".setCamera( ");
                    if (window3D.getCamera() != null && !window3D.getCamera().isExcludeFromBuild()) {
                        code.append(window3D.getCamera().getName());
                        code.append(", ");
                        code.append(window3D.isFollowCamera());
                    } else {
                        if (sceneCenter == null) {
                            sceneCenter = ModelCodegenUtils.getCenterOfAnimation(aoc);
                        }
                        code.append("new Camera3D( ");
                        code.append(sceneCenter.x);
                        code.append(", ");
                        code.append(sceneCenter.y + 300);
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
        code.append(iconDescriptionStart);
        code.append(containerElement.getName());
        code.append(".this, getElementProperty( \"");
        code.append(model.getJavaPackageName());
        code.append(".");
        code.append(containerElement.getName());
        code.append(".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ");
        for (AbstractGraphicalElement shape : (List<AbstractGraphicalElement>) processedShapes) {
            // Only embedded-icon shapes that are not inside a group are passed to the icon
            // description.
            if (shape instanceof IGroupable && ((IGroupable) shape).getGroup() != null
                    || !ModelUtilities.isEmbeddedIcon(shape)) {
                continue;
            }
            code.append(", ");
            code.append(shape.getName());
        }
        code.append(" );");
        for (CollectionVariable variable : (List<CollectionVariable>) collectionVariables) {
            // An initializer is emitted when the variable is initializable, the code is non-null,
            // and either the generation mode is 0 or the code is neither empty nor exactly {}.
            if (ModelUtilities.isCollectionInitializable(variable) && variable.getInitializerCode() != null
                    && (variable.getGenerationMode() == 0
                    || !variable.getInitializerCode().isEmpty() && !variable.getInitializerCode().getCode().equals("{}"))) {
                code.append(collectionInitializerIndent);
                code.append(variable.getName());
                code.append(", ");
                // A simplified constant array initializer gets a "new <ElementClass>[] " prefix so
                // the braces form a valid expression.
                if (ModelUtilities.isConstantArraySimplifiedInitializer(variable.getInitializerCode())) {
                    code.append("new ");
                    code.append(variable.getElementClass());
                    code.append("[] ");
                }
                markerWriter.beginPlace(variable, "Colleciton Initializer Code");
                code.append(collectionInitializerCodeStart);
                code.append(variable.getInitializerCode().getCode());
                code.append(" ");
                markerWriter.endPlace();
                code.append(collectionInitializerEnd);
            }
        }
        code.append(zoomAndPanningStart);
        code.append(presProps.isEnableZoomAndPanning());
        code.append(developerPanelStart);
        code.append(presProps.isEnableDeveloperPanel());
        code.append(developerPanelOnStartStart);
        code.append(presProps.isShowDeveloperPanelOnStart());
        code.append(" );");
        for (Control control : (Collection<Control>) animationElements) {
            String elName = control.getName();
            // Replicated controls are skipped here because each copy resets itself in its factory.
            if (!ModelUtilities.isReplicated(control) && (control instanceof IDefaultValueCode
                    && ((IDefaultValueCode) control).getDefaultValueCode() != null
                    && ((IDefaultValueCode) control).getDefaultValueCode().trim().length() > 0 || CodegenUtil.hasDefaultValue((Object) control))) {
                markerWriter.markBlockUsed();
                code.append(controlDefaultIndent);
                code.append(elName);
                code.append(".setValueToDefault();");
            }
        }
        if (experiment.isLoadRootFromSnapshot()) {
            code.append(loadRootFromSnapshotStart);
            code.append(ModelUtilities.prepareUserTextForCodegen(experiment.getSnapshotFileName()));
            code.append("\" );");
        }
        if (experiment.getInitialSetupCode() != null) {
            code.append(initialSetupIndent);
            markerWriter.beginPlace(experiment, "Initial Setup Code");
            code.append(initialSetupCodeStart);
            code.append(experiment.getInitialSetupCode());
            code.append(" ");
            markerWriter.endPlace();
        }
        if (experiment.isBypassInitialScreen()) {
            code.append(bypassInitialScreenCall);
        }
        code.append(setupEnd);
        markerWriter.startBlock();
        code.append(afterRunMethodDocStart);
        code.append(afterRunMethodIndent);
        code.append("@MireMexInternalCodegenAPI");
        code.append(afterRunMethodDecl);
        code.append(agentName);
        code.append(" root = (");
        code.append(agentName);
        code.append(") getEngine().getRoot();");
        for (IDataUpdatingElement dataElement : (List<IDataUpdatingElement>) autoUpdateElements) {
            markerWriter.markBlockUsed();
            if (dataElement instanceof AbstractChart) {
                // Replicated charts are updated once per copy in a loop over their size.
                if (ModelUtilities.isReplicated((AbstractChart) dataElement)) {
                    code.append(replicatedChartLoopStart);
                    code.append(dataElement.getName());
                    code.append(".size(); _index < _cnt; _index++) {");
                    code.append(replicatedChartUpdateStart);
                    code.append(dataElement.getName());
                    code.append(replicatedChartUpdateEnd);
                    continue;
                }
                code.append(chartUpdateIndent);
                code.append(dataElement.getName());
                code.append(".updateData();");
                continue;
            }
            code.append(dataUpdateIndent);
            code.append(dataElement.getName());
            code.append(".update();");
        }
        if (experiment.getAfterSimulationRunCode() != null) {
            code.append(afterRunCodeDocStart);
            code.append(CodegenMessages.AFTER_SIMULATION_RUN_SECTION);
            code.append(afterRunCodeDocEnd);
            markerWriter.markBlockUsed();
            markerWriter.beginPlace(experiment, "After Simulation Run Code");
            code.append(afterRunCodeStart);
            code.append(experiment.getAfterSimulationRunCode());
            code.append(" ");
            markerWriter.endPlace();
        }
        code.append(afterRunMethodEnd);
        markerWriter.endBlock();
        if (experiment.getBeforeEachExperimentRunCode() != null) {
            code.append(beforeEachRunDocStart);
            code.append(beforeEachRunIndent);
            code.append("@MireMexInternalCodegenAPI");
            code.append(beforeEachRunDecl);
            markerWriter.beginPlace(experiment, "Before Each Experiment Run Code");
            code.append(beforeEachRunCodeStart);
            code.append(experiment.getBeforeEachExperimentRunCode());
            code.append(" ");
            markerWriter.endPlace();
            code.append(beforeEachRunEnd);
        }
        code.append(classEndStart);
        code.append(classEnd);
        return code.toString();
    }
}
