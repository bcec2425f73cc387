package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ISourceMarker;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.util.IGenericParamHolder;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.OMParamValue;
import java.util.List;
import java.util.Map;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.graphical.action.OMActionChart;
import com.miremex.objectmodel.elements.graphical.ports.OMPort;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.OMTableFunctionValue;
import com.miremex.codegen.CommonCodegenUtils;
import com.miremex.objectmodel.elements.graphical.tablefunction.TableFunction;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.event.EventTriggerTypeEnum;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.statechart.OMStatechart;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMPlainVariable;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import java.util.ArrayList;
import com.miremex.objectmodel.elements.agents.LayoutTypeEnum;
import com.miremex.objectmodel.elements.agents.NetworkTypeEnum;
import com.miremex.objectmodel.elements.agents.EnvironmentProperties;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.StatisticsTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractShape;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.OMPath;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.markup.OMPointNode;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.controls.IReplicatable;
import com.miremex.objectmodel.elements.graphical.shapes.OMImage;
import com.miremex.objectmodel.elements.graphical.shapes.OMOval;
import com.miremex.objectmodel.elements.graphical.shapes.OMRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMRoundRectangle;
import com.miremex.objectmodel.elements.graphical.shapes.OMText;
import com.miremex.objectmodel.elements.graphical.shapes.lines.OMLine;

/**
 * Holds the text fragments for generated Java source. The fields are per instance rather than
 * static because most of them embed LS, which is fixed at construction. Each fragment is its own
 * field even when the text repeats, so editing one, say separator3, changes only that spot.
 */
// Text fragments that are joined together to produce generated Java source
/**
 * Source-text fragments that a generator joins with model names and expressions to emit Java
 * members. The fields are per instance because each one depends on lineSeparator. Changing any
 * text here changes the emitted source directly.
 */
/**
 * Text fragments that are concatenated to produce generated Java source for agents.
 */
/**
 * Holds the text pieces of generated Java source. Callers join them in order, with generated
 * names, types and expressions in between. Most pieces start or end mid-statement, so their
 * leading and trailing spaces and line breaks are part of the output.
 */
// String fragments used to assemble generated Java code.
/**
 * Provides access to template code to be used during code generation.
 */
/**
 * Source-text fragments that are concatenated into generated Java. Many names hold equal values
 * (indent4a to indent4l are all a newline plus four spaces), so changing one name's value leaves
 * the others untouched.
 */
/**
 * Fixed pieces of Java source that are joined with model-specific text between them. A Start piece
 * and its End piece bracket one inserted value, so the two must change together. All fields are
 * built once per instance at construction. The static override is read only then, so a later
 * change to it does not reach an existing instance.
 */
/**
 * Builds Java source snippets for generated agent code from string templates.
 */
/**
 * Holds the string pieces used when building code, plus one lookup table per enum that turns a
 * constant into a fixed case number, whatever that constant's ordinal is.
 */
public class CodeTemplates extends CodeGeneratorBase {
	/**Use to encode line separator */
	public final String LS = lineSeparatorOverride == null ? System.getProperties().getProperty("line.separator")
			: lineSeparatorOverride;

	/**
	 * This is read only while an instance is built, to fill LS. Set it before constructing.
	 * Instances already built keep their LS, and later changes never reach them. A null value
	 * means the system line separator is used.
	 */
	protected static String lineSeparatorOverride = null;

	/**
	 * LS must stay declared above every field that reads it. Instance initializers run in textual
	 * order, so a field placed before LS would see null. lineBreak1 would then be null, and LS + "
	 * " would become "null    ".
	 */
	protected final String emptyText = "";
	protected final String lineBreak1 = LS;
  // putPhaseVectorForInitialConditions_xjal
	protected final String javadocStart4 = "/**";
	protected final String lineBreak2 = LS;
	protected final String javadocLinePrefix = " * ";
	protected final String lineBreak3 = LS;
	protected final String javadocEnd3 = " */ ";
	protected final String lineBreak4 = LS;
	protected final String lineBreak5 = LS;
	protected final String serialVersionUidPrefix = "private static final long serialVersionUID = ";
	/**
	 * The L suffix makes the generated value a long literal. Without it, a value outside the int
	 * range fails to compile.
	 */
	protected final String serialVersionUidSuffix = "L;";
	protected final String lineBreak6 = LS;
	protected final String genericOpen = "<";
	protected final String genericSeparator = ", ";
	protected final String lineBreak7 = LS;
	protected final String space1 = " ";
	protected final String lineBreak8 = LS;
	protected final String genericClose = ">";
	protected final String separator1 = ", ";
	protected final String space2 = " ";
	protected final String separator2 = ", ";
	protected final String separator3 = ", ";
	protected final String separator4 = ", ";
	protected final String separator5 = ", ";
	protected final String separator6 = ", ";
	protected final String indentFour7 = LS + "    ";
	protected final String shapePrefix = "shape.";
	protected final String setterPrefix = "set";
	protected final String openParen5 = "(";
	protected final String lineBreak9 = LS;
	protected final String space34 = " ";
	/**
	 * The ");" sits on its own line so that a // comment at the end of the inserted text cannot
	 * swallow the closing parenthesis and semicolon. closeParenSemicolonLine2, semicolon33 and the
	 * point-loop endings rely on the same rule.
	 */
	protected final String closeParenSemicolonLine = LS + ");";
	/**
	 * Opens a block that setRangeCallBlock closes. The braces scope _min and _max, so the block
	 * can appear more than once in one method without duplicate local variable errors.
	 */
	protected final String openBraceIndentLine = LS + "    {";
	protected final String indentSix = LS + "      ";
	protected final String minDeclarationStart = LS + "      double _min = ";
	protected final String lineBreak10 = LS;
	protected final String space42 = " ";
	protected final String semicolon1 = ";";
	protected final String getMinCall = "getMin();";
	protected final String indentSix2 = LS + "      ";
	protected final String maxDeclarationStart = LS + "      double _max = ";
	protected final String lineBreak11 = LS;
	protected final String space54 = " ";
	protected final String semicolon24 = ";";
	protected final String getMaxCall = "getMax();";
	protected final String indentSix32 = LS + "      ";
	/**
	 * The closing brace here pairs with openBraceIndentLine. Adding or removing either one alone
	 * leaves the generated braces unbalanced.
	 */
	protected final String setRangeCallBlock = "setRange( _min, _max );" + LS + "    }";
	protected final String indentFour22 = LS + "    ";
	protected final String shapePrefix2 = "shape.";
	protected final String setterPrefix2 = "set";
	protected final String openParen22 = "(";
	protected final String lineBreak12 = LS;
	protected final String space64 = " ";
	protected final String closeParenSemicolonLine2 = LS + ");";
	protected final String visibleDeclarationStart = LS + "    boolean _visible = ";
	protected final String underscore1 = "_";
	protected final String visibleSuffixCall = "_Visible();";
	protected final String lineBreak13 = LS;
	protected final String space72 = " ";
	protected final String semicolon33 = LS + ";";
	protected final String indentFour3 = LS + "    ";
	protected final String shapePrefix3 = "shape.";
	/**
	 * Leaves "if ( _visible ) {" open. The generated code compiles only if a later fragment
	 * supplies the matching closing brace.
	 */
	protected final String setVisibleIfBlock = "setVisible( _visible );" + LS + " \tif ( _visible ) {";
	/**
	 * indexPt is declared inside the for header, so the Dx, Dy and Dz loops can each reuse the
	 * name.
	 */
	protected final String pointLoopStart = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix4 = "shape.";
	protected final String pointLoopBody = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix5 = "shape.";
	protected final String setPointDxPrefix = "setPointDx( indexPt, ";
	protected final String lineBreak14 = LS;
  /**
   * Every field below that concatenates lineSeparator depends on it being declared above them.
   * Java runs field initializers in textual order, so a field moved above it would embed the text
   * "null".
   */
  /**
   * Equal-looking fragments are kept as separate fields, so editing one template piece never
   * changes another.
   */
	/**
	 * Every later initializer reads lineSeparator, so it must stay the first field. Java runs
	 * instance initializers in textual order. A field moved above it would read null, and
	 * String.valueOf or append would embed the text "null" in the generated source.
	 */
	/**
	 * Kept as instance fields so code can be joined piecewise, as in name + dot + member.
	 */
	protected final String space = " ";
	protected final String setPointDxEnd = LS + ");" + LS + "     }";
	protected final String pointLoopStart2 = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix6 = "shape.";
	protected final String pointLoopBody2 = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix7 = "shape.";
	protected final String setPointDyPrefix = "setPointDy( indexPt, ";
	protected final String lineBreak15 = LS;
	protected final String space92 = " ";
	protected final String setPointDyEnd = LS + ");" + LS + "    }";
	protected final String pointLoopStart3 = LS + "    for (int indexPt = 0; indexPt < ";
	protected final String shapePrefix8 = "shape.";
	protected final String pointLoopBody3 = "getNPoints(); indexPt++) {" + LS + "      ";
	protected final String shapePrefix9 = "shape.";
	protected final String setPointDzPrefix = "setPointDz( indexPt, ";
	protected final String lineBreak16 = LS;
	protected final String space10 = " ";
	protected final String setPointDzEnd = LS + ");" + LS + "    }";
	/**
	 * Opens a block that blockEndIndent closes. As with the range block, the braces keep value and
	 * percent local, so repeated blocks do not clash.
	 */
	protected final String valueBlockStart = LS + "    {" + LS + "      double value = ";
	protected final String shapePrefix10 = "shape.";
	protected final String getValueCallPercentDecl = "getValue();" + LS + "      int percent = ";
	protected final String shapePrefix11 = "shape.";
	protected final String getPercentCall = "getPercent();";
	protected final String blockEndIndent = LS + "    }";
	protected final String blockEndTab = LS + " \t}";
	protected final String lineBreak17 = LS;
	protected final String space112 = " ";
	protected final String semicolon42 = ";";
	protected final String lineBreak18 = LS;
	protected final String assignOperator1 = " = ";
	protected final String newHyperArrayPrefix = "new HyperArray( new double[] ";
	protected final String lineBreak19 = LS;
	protected final String space12 = " ";
	protected final String lineBreak20 = LS;
	protected final String separator7 = ", ";
	protected final String closeArrayParen = " )";
	protected final String semicolon53 = ";";
	protected final String lineBreak21 = LS;
	protected final String assignOperator2 = " = ";
	protected final String convertToCall1 = ".convertTo( ";
	protected final String separator8 = ", ";
	protected final String closeConvertCall1 = " );";
	protected final String lineBreak22 = LS;
	protected final String returnPrefix = "return ";
	/**
	 * The semicolon starts its own line, so an inserted expression that ends in a // comment does
	 * not comment out the terminator.
	 */
	protected final String semicolon63 = ";";
	protected final String lineBreak23 = LS;
	protected final String doubleKeyword = "double ";
	protected final String assignOperator3 = " = ";
	protected final String lineBreak24 = LS;
	protected final String space133 = " ";
	protected final String lineBreak25 = LS;
	protected final String semicolon72 = ";";
	protected final String lineBreak26 = LS;
	protected final String assignOperator42 = " = ";
	protected final String convertToCall2 = ".convertTo( ";
	protected final String separator9 = ", ";
	protected final String closeConvertCall2 = " );";
	protected final String lineBreak27 = LS;
	protected final String space14 = " ";
	protected final String assignOperator5 = " = ";
	protected final String nullSemicolon = "null;";
	protected final String lambdaArrow = " -> ";
	protected final String openBrace1 = "{";
	protected final String lineBreak28 = LS;
	/**
	 * Together with openBrace1 through closeBrace1, this builds a block body that declares _value,
	 * converts it in place and returns it. The closing "};" also ends the enclosing statement.
	 */
	protected final String doubleValueDecl = "double _value = ";
	protected final String lineBreak29 = LS;
	protected final String space153 = " ";
	protected final String lineBreak30 = LS;
	protected final String semicolon8 = ";";
	protected final String lineBreak31 = LS;
	protected final String valueAssignPrefix = "_value = ";
	protected final String convertToValueCall = ".convertTo( _value, ";
	protected final String closeConvertCall3 = " );";
	protected final String lineBreak32 = LS;
	protected final String returnValueStatement = "return _value;";
	protected final String closeBrace1 = "};";
	protected final String lineBreak33 = LS;
	protected final String space163 = " ";
	protected final String objectTypeName = "Object";
	protected final String indentThreeTabs = LS + "\t\t\t";
	protected final String setCallPrefix = ".set( ";
	protected final String indentEight2 = LS + "        ";
	protected final String setUnderscorePrefix = "set_";
	protected final String openParenSpace = "( ";
	protected final String indentEight22 = LS + "        ";
	protected final String assignOperator6 = " = ";
	protected final String parseDoubleValue = "Double.parseDouble(value)";
	protected final String parseIntValue = "Integer.parseInt(value)";
	protected final String valueName1 = "value";
	protected final String stringValueOfValue = "String.valueOf(value)";
	protected final String intCastValue = "(int) value";
	protected final String valueName2 = "value";
	protected final String separator10 = ", ";
	protected final String closeParenSpace1 = " );";
	protected final String closeParenSpace22 = " );";
	protected final String semicolon92 = ";";
	protected final String commentOpen = " /* ";
	protected final String commentClose = " */";
	protected final String openBraceSpace = " {";
	protected final String indentTen = LS + "          ";
	protected final String selfThisPrefix = " self = this.";
	protected final String getIndexCall = ".get( index )";
	protected final String semicolon102 = ";";
	protected final String lineBreak34 = LS;
	protected final String space17 = " ";
	protected final String closeBraceSemicolon = LS + ";}";
	protected final String indentTwo6 = LS + "  ";
	protected final String colorFieldDecl2 = LS + "  protected static final Color _";
	protected final String underscore2 = "_";
	protected final String assignOperator7 = " = ";
	protected final String semicolon112 = ";";
  // "getDifferentialFlatEquationsCount_xjal()"
	protected final String overrideAnnotation2 = LS + "  @Override";
	protected final String indentTwo2 = LS + "  ";
	protected final String publicVoidPrefix = LS + "  public void ";
	protected final String onReceiveSignature = "( Object _msg_xjal, Agent _sender_xjal ) {";
	/**
	 * The generated onReceive calls super first, then casts the parameters to local msg and sender
	 * variables.
	 */
    /**
     * Fragments that begin with the separator start a new generated line, so they can be appended
     * directly after any previous text.
     */
	protected final String superOnReceiveCall = LS + "    super.onReceive( _msg_xjal, _sender_xjal );";
	protected final String indentFour4 = LS + "    ";
	protected final String lineBreak35 = LS;
	protected final String space182 = " ";
	protected final String objectTypeName2 = "Object";
	protected final String msgDeclPrefix = " msg = ";
	protected final String castOpenParen1 = "(";
	protected final String castCloseSpace1 = ") ";
	protected final String msgParamName = "_msg_xjal;";
	protected final String indentFour52 = LS + "    ";
	protected final String senderDeclPrefix = " sender = ";
	protected final String castOpenParen2 = "(";
	protected final String castCloseSpace2 = ") ";
	/**
	 * Carries a trailing line break and indent, so the next fragment starts on a fresh indented
	 * line.
	 */
	protected final String senderParamName = "_sender_xjal;" + LS + "    ";
	protected final String lineBreak36 = LS;
	protected final String space19 = " ";
	protected final String indentFour6 = LS + "    ";
	protected final String fireEventCall = ".fireEvent( _msg_xjal );";
	protected final String methodEndBrace = LS + "  }" + LS;
	protected final String lineBreak37 = LS;
	protected final String space202 = " ";
	protected final String lineBreak38 = LS;
	protected final String assignOperator8 = " = ";
	protected final String lineBreak39 = LS;
	protected final String space212 = " ";
	protected final String lineBreak40 = LS;
	protected final String semicolon122 = ";";
	protected final String lineBreak41 = LS;
	protected final String assignOperator9 = " = ";
	protected final String semicolon13 = ";";
	protected final String lineBreak42 = LS;
	protected final String assignOperator10 = " = ";
	protected final String lineBreak43 = LS;
	protected final String space222 = " ";
	protected final String lineBreak44 = LS;
	protected final String semicolon14 = ";";
	protected final String separator11 = ", ";
	protected final String markupSegmentLineStart = LS + "   new MarkupSegmentLine( ";
	protected final String separator12 = ", ";
	protected final String separator13 = ", ";
	protected final String separator14 = ", ";
	protected final String separator15 = ", ";
	protected final String separator16 = ", ";
	/**
	 * Each segment ends with a comma, so the enclosing construct must accept a comma after the
	 * last segment, as a Java array initializer does.
	 */
	protected final String segmentLineEnd = "),";
	protected final String markupSegmentArcStart = LS + "   new MarkupSegmentArc( ";
	protected final String separator17 = ", ";
	protected final String separator18 = ", ";
	protected final String separator19 = ", ";
	protected final String separator20 = ", ";
	protected final String separator21 = ", ";
	protected final String separator22 = ", ";
	protected final String separator23 = ", ";
	protected final String separator24 = ", ";
	protected final String commaLineTabs = "," + LS + "\t\t";
	protected final String separator25 = ", ";
	protected final String separator26 = ", ";
	protected final String separator27 = ", ";
	protected final String separator28 = ", ";
	protected final String commaOnly2 = ",";
	protected final String lineTabs2 = LS + "\t\t";
	protected final String separator29 = ", ";
	protected final String separator30 = ", ";
	protected final String separator31 = ", ";
	protected final String separator32 = ", ";
	protected final String lineTabs3 = LS + "\t\t";
	protected final String separator33 = ", ";
	protected final String zeroArgsSuffix = ", 0, 0, 0";
	protected final String closeParenComma = " ),";
	protected final String packageKeyword = "package ";
	protected final String importSemicolonLine = ";" + LS;
	protected final String lineBreak45 = LS;
	protected final String arc2DImport = LS + "import java.awt.geom.Arc2D;" + LS;
	protected final String lineBreak46 = LS;
	protected final String space232 = " ";
	protected final String lineBreak47 = LS;
	protected final String publicClassPrefix = LS + "public class ";
	protected final String genericOpen2 = "<";
	protected final String genericComma = ",";
	protected final String lineBreak48 = LS;
	protected final String space24 = " ";
	protected final String lineBreak49 = LS;
	protected final String genericCloseLine = LS + ">";
	protected final String extendsKeyword = " extends ";
	protected final String lineBreak50 = LS;
	protected final String space25 = " ";
	protected final String agentTypeName = "Agent";
	protected final String implementsLine = LS + "        implements ";
	protected final String separator34 = ", ";
	protected final String lineBreak51 = LS;
	protected final String space26 = " ";
	protected final String openBraceLine = LS + "{";
	protected final String innerClassJavadocStart = LS + "  /**" + LS + "   * ";
	/**
	 * Closes the comment opened by innerClassJavadocStart before declaring the class.
	 */
	protected final String innerClassDeclStart = LS + "   */  " + LS + "  public static class ";
	protected final String angleOpen = "<";
	protected final String genericCloseIndent = LS + "    >";
	protected final String dynamicEventExtends = " extends DynamicEvent {";
	protected final String publicIndentPrefix = LS + "    public ";
	protected final String space27 = " ";
	protected final String semicolon15 = ";";
	protected final String eventJavadocStart = LS + "  " + LS + "    /**" + LS + "     * ";
	/**
	 * Javadoc is read as HTML, so <br> keeps the separate description lines from running together.
	 */
	protected final String htmlBreakDoc = "<br>" + LS + "     * ";
	protected final String constructorDocEnd = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen = "( ";
	protected final String constructorParams1 = " _ao_xjal, double _dt_xjal ";
	/**
	 * The dt constructors delegate with false for _absolute_xjal, so their time is relative. Field
	 * assignments appear only in the two absolute constructors, so the delegating ones must keep
	 * going through this(...) for the fields to be set.
	 */
	protected final String constructorBodyStart1 = " ) {" + LS + "      this( _ao_xjal, _dt_xjal, false";
	/**
	 * Extra constructor arguments are appended after this comma, each on its own line.
	 */
	protected final String constructorTabComma1 = LS + "\t\t, ";
	protected final String constructorEnd1 = " );" + LS + "    }" + LS + "    " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc2 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd2 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen2 = "( ";
	protected final String constructorParams2 = " _ao_xjal, double _dt_xjal, TimeUnits _units ";
	protected final String constructorBodyStart2 = " ) {" + LS + "      this( _ao_xjal, _dt_xjal, _units, false";
	protected final String constructorTabComma2 = LS + "\t\t, ";
	protected final String constructorEnd2 = " );" + LS + "    }" + LS + "  " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc3 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd3 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen3 = "( ";
	protected final String constructorParams3 = " _ao_xjal, double _t_xjal, boolean _absolute_xjal ";
	protected final String constructorBodyStart3 = " ) {" + LS + "      super( _ao_xjal, _t_xjal, _absolute_xjal );";
	protected final String thisFieldPrefix1 = LS + "      this.";
	protected final String assignOperator11 = " = ";
	protected final String semicolon16 = ";";
	protected final String constructorEnd3 = LS + "    }" + LS + "    " + LS + "    /**" + LS + "     * ";
	protected final String htmlBreakDoc4 = "<br>" + LS + "     * ";
	protected final String constructorDocEnd4 = LS + "     */" + LS + "    public ";
	protected final String constructorOpenParen4 = "( ";
	protected final String constructorParams4 = " _ao_xjal, double _t_xjal, TimeUnits _units, boolean _absolute_xjal ";
	protected final String constructorBodyStart4 = " ) {" + LS + "      super( _ao_xjal, _t_xjal, _units, _absolute_xjal );";
	protected final String thisFieldPrefix2 = LS + "      this.";
	protected final String assignOperator12 = " = ";
	protected final String semicolon172 = ";";
	protected final String constructorEnd4 = LS + "    }" + LS;
	protected final String indentFour72 = LS + "    ";
	/**
	 * The trailing "// " opens a line comment in the generated code, so text appended after it
	 * becomes comment text. The next fragment, agentCastPrefix, starts with LS. Without that break
	 * the call to the agent handler would be commented out. super.execute() is emitted before that
	 * call.
	 */
	protected final String executeMethodStart = LS + "    public void execute() {" + LS + "      super.execute(); // ";
	protected final String agentCastPrefix = LS + "      ((";
	protected final String genericOpen4 = "<";
	protected final String genericClose2 = ">";
	protected final String agentCastSuffix = ") getAgent()).on_";
	protected final String onEventCallPrefix = "_xjal( ";
	protected final String executeMethodEnd = " );" + LS + "    }";
	protected final String classEndBrace = LS + "  }" + LS;
	/**
	 * This opens a line comment, and databaseFieldDecl begins with LS, which ends it. Any fragment
	 * written next must start on a new line or it becomes part of the comment. lineComment2 and
	 * lineComment3 follow the same rule.
	 */
	protected final String lineComment = LS + "  // ";
	protected final String databaseFieldDecl = LS + "  public Database ";
	/**
	 * Text emitted between this opening quote and the next closing quote lands inside a Java
	 * string literal. Quotes and backslashes in it must already be escaped. The same holds for the
	 * query name and the row cells below.
	 */
	protected final String databaseInitArgs = " = new Database( this, \"";
	protected final String databaseSeparator1 = "\", ";
	protected final String quoteMark1 = "\"";
	protected final String quoteMark2 = "\"";
	protected final String nullLiteral3 = "null";
	protected final String databaseNullArgs = ", null, ";
	protected final String databaseQuoteSeparator1 = ", \"";
	protected final String databaseQuoteSeparator2 = "\", \"";
	protected final String databaseSeparator2 = "\", ";
	protected final String databaseSeparator3 = ", ";
	protected final String databaseQuoteSeparator3 = ", \"";
	protected final String databaseSeparator4 = "\", ";
	protected final String databaseSeparator5 = ", ";
	protected final String closeParenSpace3 = " );";
	protected final String lineBreak52 = LS;
	protected final String lineComment2 = LS + "  // ";
	protected final String queryFieldDecl = LS + "  public Query ";
	protected final String queryInitArgs = " = new Query( \"";
	protected final String querySeparator1 = "\", ";
	protected final String lineBreak53 = LS;
	protected final String space28 = " ";
	protected final String querySeparator2 = LS + ", ";
	protected final String queryNullArg = "null, ";
	protected final String querySeparator3 = ", \"";
	protected final String quoteMark3 = "\"";
	protected final String queryStringArrayStart = ", new String[][] {";
	/**
	 * Every row, including the last, ends with "},". Java accepts a trailing comma in an array
	 * initializer, so rows need no special case.
	 */
	protected final String queryRowStart = LS + "    { \"";
	protected final String querySeparator4 = "\", \"";
	protected final String queryRowEnd = "\" },";
	/**
	 * Closes the String[][] initializer and the constructor's argument list, then opens an
	 * anonymous subclass body whose methods follow.
	 */
	protected final String createRowElementMethod = LS + "  } ) {" + LS + "    @Override" + LS + "    public Object createNewRowElementInstance_xjal() {";
	protected final String indexDeclPrefix = LS + "      int index = ";
	protected final String sizeCallSemicolon = ".size();";
	protected final String indentSix4 = LS + "      ";
	protected final String elementInstantiatePrefix = " element = instantiate_";
	protected final String setupParametersPrefix = "_xjal( index );" + LS + "      setupParameters_";
	protected final String registerElementBody = "_xjal( element, index, null );" + LS + "      return element;";
	protected final String unsupportedOperationThrow1 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd1 = "\");";
	protected final String indentSix52 = LS + "      ";
	protected final String itemDeclPrefix = " item = new ";
	protected final String newItemSuffix = "();";
	protected final String indentSix62 = LS + "      ";
	/**
	 * The item is added before it is returned, so the caller receives an element the collection
	 * already holds.
	 */
	protected final String addItemReturn = ".add( item );" + LS + "      return item;";
	protected final String unsupportedOperationThrow2 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd2 = "\");";
	protected final String registerNewRowElementMethod = LS + "    }" + LS + LS + "    @Override" + LS + "    public void registerNewRowElement_xjal(Object element, boolean startAgents) {";
	protected final String indentSix7 = LS + "      ";
	protected final String objectCastPrefix = " object = (";
	protected final String doBeforeCreatePrefix = ") element;" + LS + "      doBeforeCreate_";
	protected final String doBeforeCreateArgs = "_xjal( object, ";
	/**
	 * The index passed is size() - 1, so the element must already be in the collection when this
	 * runs. create() is always emitted before start(), and start() runs only when startAgents is
	 * true.
	 */
	protected final String objectCreateStart = ".size() - 1, null );" + LS + "      object.create();" + LS + "      if (startAgents) {" + LS + "        object.start();" + LS + "      }";
	protected final String unsupportedOperationThrow3 = LS + "      throw new UnsupportedOperationException(\"";
	protected final String unsupportedOperationEnd3 = "\");";
	protected final String methodEndIndent = LS + "    }";
	protected final String anonymousClassEnd = LS + "  };";
	protected final String closeParenSpace4 = " );";
	protected final String lineBreak54 = LS;
	protected final String lineComment3 = LS + "  // ";
	protected final String keyValueTableFieldDecl = LS + "  public KeyValueTable<";
	protected final String keyValueSeparator1 = ", ";
	protected final String keyValueGenericClose = "> ";
	protected final String keyValueInitPrefix = " = new KeyValueTable<";
	protected final String keyValueSeparator2 = ", ";
	protected final String keyValueInitArgs = ">( \"";

    /**
     * Every later field concatenates this value, so it must stay the first field; Java rejects an
     * instance initializer that names a field declared below it. The override is read once, when
     * an instance is built, so changing it later leaves existing instances' templates as they
     * were. When the override is null the platform separator is used.
     */
  /**
   * Must stay the first field. Every later initializer concatenates lineSeparator, and Java
   * initializes instance fields in textual order. The override is read once, when an instance is
   * built, so setting it afterwards affects only instances created later.
   */
    /**
     * Field initializers run top to bottom, so this must stay the first field: every later
     * fragment reads lineSeparator while it is being built, and a field placed above it would
     * embed the text "null". The value is fixed once per instance, so changing
     * lineSeparatorOverride later does not affect fragments already built. Without an override,
     * the platform separator is used ("\r\n" on Windows, "\n" elsewhere).
     */
	/**
	 * This must stay the first field. Every later initializer concatenates lineSeparator, and Java
	 * runs field initializers in textual order, so a fragment declared above it would not compile.
	 * lineSeparatorOverride is read once per instance, here. With no override the platform value
	 * is used, e.g. "\r\n" on Windows and "\n" elsewhere.
	 */
  // Uses the system line separator unless an override has been set.
  // the override separator is used when set, otherwise the platform's line separator
	/**
	 * Instance fields are initialized in textual order, so this must stay above every field that
	 * uses it; a field placed earlier would see null and embed the text "null". The value is read
	 * once per instance, so a later change to the override does not affect these fragments.
	 */
	// Line separator for generated code: the override if set, else the system one
    /**
     * Instance initializers run in declaration order, so this field must stay above every fragment
     * that uses it. A null override falls back to the platform separator. Each instance keeps the
     * separator that was in effect when it was built.
     */
    public final String lineSeparator = CodeTemplates.lineSeparatorOverride != null ? CodeTemplates.lineSeparatorOverride : System.getProperties().getProperty("line.separator");


    //parameters templates
    protected final String Space = " ";
    protected final String StringForParmetersVariable_quoteComma = "\", ";
    protected final String StringForParmetersVariable_newLine = lineSeparator; //could be different on different systems
    protected final String StringForParmetersVariable_space = " ";
    protected final String StringForParmetersVariable_newLine_Comma = lineSeparator + ", ";
    protected final String StringForParmetersVariable_Null = "null, ";
    protected final String StringForParmetersVariable_quote = "\"";
    protected final String StringForAdditionalOptionsVariable_quoteComma_quote = "\", \"";
    protected final String StringForcustomProposalVariable_quoteComma_quote = "\", \"";
    protected final String StringForAdditionalProposalOptionsVariable_quote_paren_semi = "\" );";
    protected final String StringForAdditionalProposalOptionsVariable_newLine = lineSeparator;

    protected final String StringForProposalOptionsVariable_newLine_Comment_slash = lineSeparator + "  // ";
    //insert templates
    protected final String StringForInsertDeclaration_insert_prefix = lineSeparator + "  public Insert ";
    /**
     * Opens a string literal for the name; StringInsertNameTemplate_average closes it, so names
     * with quotes or backslashes must arrive escaped.
     */
    protected final String StringInsertNameTemplate_new = " = new Insert( \"";
    protected final String StringInsertNameTemplate_average = "\", ";
    protected final String StringInsertNameTemplate_newLine = lineSeparator;

    protected final String StringForDatatableTemplate_space = " ";
    protected final String StringForDatatableTemplate_newLine_Comma = lineSeparator + ", ";
    protected final String StringForDatatableTemplate_Null = "null, ";
    protected final String StringForDatatableTemplate_quote = "\"";
    /**
     * Closes the previous literal and opens the column-name array;
     * StringForInsertTemplate_valuesStart closes it with "}" and opens the values array.
     */
    protected final String StringForDatatableTemplate_columnNamesStart = "\", new String[] {";
    protected final String StringForFirstRowTemplate_newLine_quotStart= lineSeparator + "    \"";
    /**
     * Every element gets a trailing comma, including the last; Java array initializers accept
     * that, so the final item needs no special case.
     */
    protected final String StringForRowTemplate_quoteComma = "\",";
    protected final String StringForInsertTemplate_valuesStart = lineSeparator + "  }, new String[] {";
    protected final String StringForInsertTemplate_valueQuoteStart = lineSeparator + "    \"";
    protected final String StringForInsertTemplate_valueQuoteComma = "\",";
    /**
     * Ends with "_" so the element name written next, then
     * StringForInsertTemplate_evaluateValuesCall, forms the call: name "ins" gives
     * "_ins_evaluateValues(values);". The private method built from
     * StringForInsertTemplate_function and StringForTableUpdating_function_prefix must come out
     * with the same name.
     */
    protected final String StringForInsertTemplate_evaluateValuesOverride = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] values) {" + lineSeparator + "      _";
    protected final String StringForInsertTemplate_evaluateValuesCall = "_evaluateValues(values);" + lineSeparator + "    }";
    protected final String StringForInsertTemplate_end = lineSeparator + "  };";
    protected final String StringForInsertTemplate_indent = lineSeparator + "  ";
    protected final String StringForInsertTemplate_function = lineSeparator + "  private void _";

    //evaluateValues
    protected final String StringForTableUpdating_function_prefix = "_evaluateValues(Object[] values) {";
    protected final String StringForTableUpdating_function_bracket = lineSeparator + "    values[ ";
    protected final String StringForTableUpdating_function_comma = " ] = ";
    /**
     * The semicolon starts a new line, so a value expression ending in a // line comment cannot
     * swallow it.
     */
    protected final String StringForTableUpdating_function_newLine = lineSeparator + ";";

    protected final String StringForTableUpdating_newLine = lineSeparator + "  }";

    //update templates
    protected final String StringForUpdateTemplate_separator = lineSeparator;
    protected final String StringForUpdateTemplate_comment = lineSeparator + "  // ";
    protected final String StringForUpdateDeclaration_update_prefix = lineSeparator + "  public Update ";
    protected final String StringUpdateNameTemplate_new = " = new Update( \"";
    protected final String StringForUpdateTemplate_quoteComma = "\", ";
    protected final String StringForUpdateTemplate_newLine = lineSeparator;
    protected final String StringForUpdateTemplate_space = " ";
    protected final String StringForDatatableUpdateTemplate_newLine_Comma = lineSeparator + ", ";
    protected final String StringForDatatableUpdateTemplate_Null = "null, ";
    protected final String StringForDatatableUpdateTemplate_quote = "\"";
    protected final String StringForUpdateTemplate_quoteComma_quote_quote = "\", \"";

    protected final String StringForUpdateTemplate_DatatableArrayNames = "\", new String[][] {";

    protected final String StringForUpdateTemplate_newLine_row = lineSeparator + "    { ";
    protected final String StringForUpdateTemplate_rowQuote = "\"";
    protected final String StringForRowUpdateTemplate_quoteComma_quote = "\", ";

    /**
     * Rows follow the same trailing comma rule.
     */
    protected final String StringForUpdateTemplate_row = " },";

    /**
     * Same naming rule for updates: "_" + name + StringForUpdateTemplate_function must match the
     * method opened by StringForUpdateTemplate_function2 and
     * StringForTableUpdating_function_prefix2.
     */
    protected final String StringForUpdateTemplatePos_newLine_quoteComma = lineSeparator + "  } ) {" + lineSeparator + "    @Override" + lineSeparator + "    public void evaluateValues_xjal(Object[] keyValues, Object[][] updateValues) {" + lineSeparator + "      _";
    protected final String StringForUpdateTemplate_function = "_evaluateValues(keyValues, updateValues);" + lineSeparator + "    }";
    protected final String StringForUpdateTemplatePos_newLine_quoteComma2 = lineSeparator + "  };";
    protected final String StringForUpdateTemplate_indent = lineSeparator + "  ";
    protected final String StringForUpdateTemplate_function2 = lineSeparator + "  private void _";

    protected final String StringForTableUpdating_function_prefix2 = "_evaluateValues(Object[] keyValues, Object[][] updateValues) {";
    protected final String StringForTableUpdating_keyValuesArrow = lineSeparator + "    keyValues[ ";
    protected final String StringForTableUpdating_keyValuesAssign = " ] = ";
    protected final String StringForTableUpdating_keyValuesSemicolon = lineSeparator + ";";
    protected final String StringForTableUpdating_columnArrow = lineSeparator + "    updateValues[ ";
    protected final String StringForTableUpdating_rowArrow = " ][ ";
    protected final String StringForTableUpdating_rowOrColumnArrow= " ] = ";
    protected final String StringForTableUpdating_semicoLonArrow = lineSeparator + ";";
    protected final String StringForTableUpdating_bracketArrow = lineSeparator + "  }";
  //end table updates templates

//text files
    protected  final String StringForTextFileTemplatesTemplate_newLine = lineSeparator;
    protected final String StringForTextFileTemplate_comment = lineSeparator + "  // ";
    protected final String StringForTextFileDeclaration_prefix = lineSeparator + "  public TextFile ";
    protected final String StringForTextFileTemplate_new = " = new TextFile( this, \"";
    protected final String StringForTextFileTemplate_quoteComma = "\", ";
    protected final String StringForTextFileTemplate_commaQuote = ", \"";
    protected final String StringForTextFileTemplate_quote = "\"";
    /**
     * Wraps a path literal in a createURL_xjal(...) call; StringForTextFileTemplate_createUrlEnd
     * closes both the literal and the call.
     */
    protected final String StringForTextFileTemplate_createUrlStart = "createURL_xjal(\"";
    protected final String StringForTextFileTemplate_createUrlEnd = "\")";
    protected final String StringForTextFileTemplate_comma = ", ";
    protected  final String StringForTextFileTemplate_null = "null";
    protected final String StringForTextFileTemplate_quoteOpen = "\"";
    protected final String StringForTextFileTemplate_quoteClose = "\"";
    protected final String StringForTextFileTemplate_comma2 = ", ";
    protected final String StringForTextFileTemplate_end = " );";
//end text file

   //excel file
    protected  final String StringForExcelFileTemplate_newLine = lineSeparator;
    protected final String StringForExcelFileTemplate_comment = lineSeparator + "  // ";
    protected final String StringForExcelFileDeclaration_prefix = lineSeparator + "  public ExcelFile ";
    //excel file templates
    protected final String StringForExcelFileTemplatesTemplate_new = " = new ExcelFile( ";
    /**
     * Only a type name can qualify ".this", so a class name must come just before this piece; the
     * result passes that enclosing instance as the first constructor argument.
     */
    protected  final String StringForExcelFileTemplate_quoteComma_quote = ".this, \"";
    protected  final String StringForExcelFileTemplate_quoteComma_quote2 = "\", \"";
    protected  final String StringForExcelFileTemplate_quote_newLine = "\", ";
    protected final String StringForExcelFileTemplate_end = " );";

    //settings
    protected final String StringForVariableTemplate_newLine = lineSeparator;
    protected final String StringForIdentificationComment = lineSeparator + "  // ";
    protected final String StringForIdentificationComment_newLine = lineSeparator;
    /**
     * Ends in "Label." so a constant name must follow before StringAnnotationEnd.
     */
    protected final String StringAnnotationBegin = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
    protected final String StringAnnotationEnd = ")";
    protected final String StringElementAndCommentSeparation = lineSeparator + "  public ";
    protected final String StringElementAndCommentSeparation_transient = "transient ";
    protected final String StringElementAndCommentSeparation_space = " ";
    protected final String StringCommentAndElementSeparation_newLine =  ";" + lineSeparator;
    protected final String StringCommentDecoratorTop = lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String StringCommentDecoratorBeforeComment = lineSeparator + "   * <i>";
    protected final String StringCommentDecoratorAfterComment = "</i>" + lineSeparator + "   */";
    protected final String StringCommentDecoratorNewLine = lineSeparator + "  ";

    protected final String StringForSetVariable = lineSeparator + "  public ";
    protected final String StringForSetVariable_variableName = " _";
    /**
     * With StringForSetVariable and StringForSetVariable_variableName this opens "public T
     * _name_DefaultValue_xjal() {"; SetDefaults_assign and SetDefaults_call rely on that exact
     * method name.
     */
    protected final String StringForIsVariableDef = "_DefaultValue_xjal() {" + lineSeparator + "    final ";
    protected final String StringForIsVariableDef_space = " ";
    protected final String StringForThisAssignementExpression = " = this;";
    protected final String StringForReturnExpression =  lineSeparator + "    return ";
    /**
     * "new double[] " must be followed by a braced initializer;
     * StringForHyperArrayExpression_bracket then closes the constructor call.
     */
    protected final String StringForHyperArrayExpression_begin = "new HyperArray( new double[] ";
    protected final String StringForHyperArrayExpression_newLine = lineSeparator;
    protected final String StringForHyperArrayExpression_space =" ";
    protected final String StringForHyperArrayExpression_comma = lineSeparator + ", ";
    protected final String StringForHyperArrayExpression_bracket = " )";
    protected final String StringForHyperArrayExpression_semicolumn =  lineSeparator + ";";

    protected final String StringForHyperArrayExpressionReturn_lineNewAndreturn = lineSeparator + "    return new HyperArray( ";
    protected final String StringForHyperArrayExpressionReturn_paren = " );";

    protected final String StringForIsVariableDefReturn_newLine = lineSeparator + "    return ";
    protected final String StringForIsVariableDefReturn_semicolon = ";";
    protected final String StringForIsVariableDefReturn_end = lineSeparator + "  }" + lineSeparator;

    protected final String Public_double_LineNew =  lineSeparator + "  public double ";
    protected final String LN_Public_double_SetUnitNew_paren_space= "( ";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_paren_space = " units ) {" + lineSeparator+"    return ";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_Dot = ".convertTo( this.";
    protected final String LN_XJAL_ID_SET_RETURN_UNIT_NEW_comma_space = ", units );"+ lineSeparator +"  }" + lineSeparator + lineSeparator + "  public void set_";
    protected final String LN_XJAL_ID_SET_newLine =  "( double value, ";
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_paren_space = " units ) {" + lineSeparator+"    set_";
    /**
     * The units setter converts the incoming value and delegates to the plain set_, so the
     * equality check and callbacks still apply.
     */
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_comma_in = "( units.convertTo( value, ";
    protected final String LN_XJAL_ID_SET_RETURN_SET_UNIT_NEW_paren_space_semicolon_newLine = " ) );" + lineSeparator + "  }" + lineSeparator;

    protected final String LN_Public_void_Setter_Start = lineSeparator + "  public void set_";
    protected final String LN_XJAL_ID_SET_ValueIF_Start = ( "( ");
    /**
     * The early return uses ==, so for object types it compares identity, not equals: an equal but
     * distinct object still fires the change callbacks. For primitives an unchanged value skips
     * them.
     */
    protected final String LN_XJAL_ID_SET_ValueIF_Mid = " value ) {" + lineSeparator + "    if (value == this.";
    protected final String LN_XJAL_ID_SET_ValueIF_End = ") {" + lineSeparator + "      return;" + lineSeparator + "    }" + lineSeparator + "    ";
    protected final String LN_XJAL_ID_SET_Body_Start = " _oldValue_xjal = this.";
    protected final String LN_XJAL_ID_SET_Body_NewLine = ";" + lineSeparator + "    this.";
    protected final String LN_XJAL_ID_SET_Body_Mid = " = value;" + lineSeparator + "    onChange_";
    /**
     * The field is assigned before the per-parameter callback and onChange() run, so both already
     * see the new value; the previous value reaches only onChange_..._xjal, as its argument.
     */
    protected final String LN_XJAL_ID_SET_Body_End = "_xjal( _oldValue_xjal );" + lineSeparator + "    onChange();" + lineSeparator + "  }" + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * Calls \"On change\" action for parameter ";

    protected final String OnChange_variable_Mid =   ".<br>" + lineSeparator + "   * Note that 'oldValue' in that action will be unavailable if this method is called by user" +lineSeparator+"   * (current parameter value will be passed as 'oldValue').<br>" + lineSeparator + "   * Please call <code>set_";
    protected final String OnChange_variable_End = "()</code> method instead." + lineSeparator + "   */" + lineSeparator + "  protected void onChange_";
    /**
     * The parameterless onChange_ passes the current field value as the old value, matching the
     * note emitted just above it.
     */
    protected final String OnChange_variable_Body_Start = "() {" + lineSeparator + "    onChange_";
    protected final String OnChange_variable_Body_Mid = "_xjal( ";
    protected final String OnChange_variable_Body_End =  " );" + lineSeparator + "  }" + lineSeparator;

    protected final String OnChange_variable_override_indent = lineSeparator + "  ";
    protected final String OnChange_variable_override = lineSeparator + "  protected void onChange_";
    protected final String OnChange_variable_override_Mid = "_xjal( ";
    protected final String OnChange_variable_override_Mid_End = " oldValue ) {";
    /**
     * The override calls super first, so the inherited callback runs before any code appended
     * after it.
     */
    protected final String OnChange_variable_override_super = lineSeparator + "    super.onChange_";
    protected final String OnChange_variable_override_super_Mid = "_xjal( oldValue );";

    protected final String OnChange_variable_override_newLine = lineSeparator;

    protected final String Self_newLine = lineSeparator;
    protected final String Self_space = " ";
    protected final String Self_semicolon = lineSeparator + ";";

    protected final String Index_decl = lineSeparator + "\tint index;";

    /**
     * Opens a nested block so the "self" local declared in it is scoped there and several such
     * blocks can sit in one method; Self_call_mid_end_semicolon closes it.
     */
    protected final String Self_start = lineSeparator + "    {" + lineSeparator + "      ";
    protected final String Self_decl = " self = ";
    protected final String Self_decl_end = ";";

    protected final String Self_call_start = lineSeparator + "      ";
    protected final String Self_call_start_space = " ";
    protected final String Self_call_start_end = ";";

    protected final String Self_call_mid_start = lineSeparator + "      ";
    protected final String Self_call_mid = ".set_";
    protected final String Self_call_mid_end = "( ";
    protected final String Self_call_mid_end_semicolon = " );" + lineSeparator + "    }";

    /**
     * index is reset to 0 before each loop; the declaration from Index_decl must be emitted
     * earlier in the same generated scope or the code will not compile.
     */
    protected final String For_loop_mid = lineSeparator + "    index = 0;" + lineSeparator + "    for ( ";
    protected final String For_loop_mid_mid = " self : ";
    protected final String For_loop_mid_end = " ) {" + lineSeparator + "      ";

    protected final String For_loop_call_start = lineSeparator + "      ";
    protected final String For_loop_call_start_space = " ";
    protected final String For_loop_call_start_end = ";";

    protected final String For_loop_call_mid_start = lineSeparator + "      self.set_";
    protected final String For_loop_call_mid = "( ";
    /**
     * index goes up after each set_ call, so the element visited third sees index 2 in its
     * expression.
     */
    protected final String For_loop_call_mid_end = " );" + lineSeparator + "      index++;" + lineSeparator + "    }";

    protected final String focal_end = "  " + lineSeparator + "  }" + lineSeparator;

    protected final String StringCammentWithPrivateAnnotation_start = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
    protected final String StringCammentWithPrivateAnnotation_end = ")";

    //function with arguments
    protected final String Function_Public_LN = lineSeparator + "  public ";
    protected final String Function_space = " ";
    protected final String Function_paren = "( ";
    protected final String Function_bodyStart = " ) {" + lineSeparator + "    final ";
    protected final String Function_final_space = " ";
    protected final String Function_thisAssignment = " = this;" + lineSeparator + "    ";
    protected final String Function_return = "return ";
    protected final String Function_HyperArray_begin = "new HyperArray( new double[] ";
    protected final String Function_HyperArray_newLine = lineSeparator;
    protected final String Function_HyperArray_space = " ";
    protected final String Function_HyperArray_comma = lineSeparator + ", ";
    protected final String Function_HyperArray_bracket = " )";
    protected final String Function_HyperArray_semicolon = lineSeparator + ";";
    protected final String Function_semicolon = ";";
    protected final String Function_end = lineSeparator + "  }";

    //function value in units
    protected final String Function_units_Public_LN = lineSeparator + lineSeparator + "  public final double ";
    protected final String Function_units_paren = "( ";
    protected final String Function_units_space = " ";
    protected final String Function_units_bodyStart = " _units ) {" + lineSeparator + "    return ";
    protected final String Function_units_convertTo = ".convertTo( ";
    protected final String Function_units_callOpen = "(";
    /**
     * Closes the call opened by Function_units_callOpen and passes _units on, giving a line like
     * "return u.convertTo( f(a), _units );".
     */
    protected final String Function_units_end = "), _units );" + lineSeparator + "  }";

    //units accessors
    protected final String UnitsForCode_comment = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units used in design-time for setting the code of this parameter (these units may be e.g. used for adaptation of dynamic parameter arguments)" + lineSeparator + "   */";
    protected final String UnitsForCode_indent = lineSeparator + "  ";
    protected final String UnitsForCode_Public_LN = lineSeparator + "  public ";
    protected final String UnitsForCode_name = " getUnitsForCodeOf_";
    protected final String UnitsForCode_bodyStart = "() {" + lineSeparator + "    return ";
    protected final String UnitsForCode_end = ";" + lineSeparator + "  }";
    protected final String UnitsOf_comment = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units of this parameter." + lineSeparator + "   */";
    protected final String UnitsOf_indent = lineSeparator + "  ";
    protected final String UnitsOf_Public_LN = lineSeparator + "  public ";
    protected final String UnitsOf_name = " getUnitsOf_";
    protected final String UnitsOf_bodyStart = "() {" + lineSeparator + "    return ";
    protected final String UnitsOf_end = ";" + lineSeparator + "  }";

    //setParametersToDefaultValues
    protected final String SetDefaults_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public void setParametersToDefaultValues() {" + lineSeparator + "    super.setParametersToDefaultValues();";
    protected final String SetDefaults_indent = lineSeparator + "    ";
    protected final String SetDefaults_assign = " = _";
    /**
     * Builds "name = _name_DefaultValue_xjal();" after super.setParametersToDefaultValues() has
     * run, so this class's defaults overwrite the superclass's for the same fields.
     */
    protected final String SetDefaults_call = "_DefaultValue_xjal();";
    protected final String SetDefaults_end = lineSeparator + "  }";

    //setParameter
    protected final String SetParameter_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public boolean setParameter(String _name_xjal, Object _value_xjal, boolean _callOnChange_xjal) {" + lineSeparator + "    switch ( _name_xjal ) {";
    protected final String SetParameter_case = lineSeparator + "    case \"";
    /**
     * With _callOnChange_xjal true the generated code goes through set_, which skips unchanged
     * values and fires callbacks; otherwise the field is assigned directly and no callback runs.
     */
    protected final String SetParameter_caseBody = "\":" + lineSeparator + "      if ( _callOnChange_xjal ) {" + lineSeparator + "        set_";
    protected final String SetParameter_setterOpen = "( ";
    protected final String SetParameter_else = " );" + lineSeparator + "      } else {";
    protected final String SetParameter_assignIndent = lineSeparator + "        ";
    protected final String SetParameter_assign = " = ";
    /**
     * Each matched case returns true; only names that match no case reach the super call in
     * SetParameter_end.
     */
    protected final String SetParameter_caseEnd = ";" + lineSeparator + "      }" + lineSeparator + "      return true;";
    protected final String SetParameter_end = lineSeparator + "    default:" + lineSeparator + "      return super.setParameter( _name_xjal, _value_xjal, _callOnChange_xjal );" + lineSeparator + "    }" + lineSeparator + "  }";

    //getParameter
    protected final String GetParameter_start = lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public <T> T getParameter(String _name_xjal) {" + lineSeparator + "    Object _result_xjal;" + lineSeparator + "    switch ( _name_xjal ) {";
    protected final String GetParameter_case = lineSeparator + "    case \"";
    protected final String GetParameter_result = "\": _result_xjal = ";
    protected final String GetParameter_break = "; break;";
    /**
     * The cast to T is unchecked; a caller that assigns the result to the wrong type gets a
     * ClassCastException at its own call site, not inside this method. Names no case matches fall
     * through to the superclass.
     */
    protected final String GetParameter_end = lineSeparator + "    default: _result_xjal = super.getParameter( _name_xjal ); break;" + lineSeparator + "    }" + lineSeparator + "    return (T) _result_xjal;" + lineSeparator + "  }";

    //getParameterNames
    protected final String ParameterNames_newLine = lineSeparator;
    protected final String ParameterNames_indent = lineSeparator + "  ";
    /**
     * The generated getter builds the name list once and caches it in a static field, so all
     * instances of the generated class share one array. Inherited names come first, then this
     * class's names in the order the ParameterNames_add pieces are emitted.
     */
    protected final String ParameterNames_start = lineSeparator + "  private static String[] _parameterNames_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public String[] getParameterNames() {" + lineSeparator + "    String[] result = _parameterNames_xjal;" + lineSeparator + "    if (result == null) {" + lineSeparator + "      List<String> list = new ArrayList<>( Arrays.asList( super.getParameterNames() ) );";
    protected final String ParameterNames_add = lineSeparator + "      list.add( \"";
    protected final String ParameterNames_addEnd = "\" );";
    /**
     * The cached array itself is returned on every call, so all callers of the generated method
     * get the same array object.
     */
    protected final String ParameterNames_end = lineSeparator + "      result = list.toArray( new String[ list.size() ] );" + lineSeparator + "      _parameterNames_xjal = result;" + lineSeparator + "    }" + lineSeparator + "    return result;" + lineSeparator + "  }";

    //variables
    protected final String Variable_comment = lineSeparator + "  // ";
    protected final String Variable_newLine = lineSeparator;
    protected final String Variable_indent = lineSeparator + "  ";
    protected final String Variable_space = " ";
    protected final String Variable_static = "static ";
    protected final String Variable_final = "final ";
    protected final String Variable_transient = "transient ";
    protected final String Variable_newLine2 = lineSeparator;
    protected final String Variable_space2 = " ";
    protected final String Variable_newLine3 = lineSeparator;
    protected final String Variable_objectType = "Object";
    protected final String Variable_space3 = " ";
    protected final String Variable_assign = " = ";
    protected final String Variable_newLine4 = lineSeparator;
    protected final String Variable_space4 = " ";
    protected final String Variable_semicolonNewLine = lineSeparator + ";";
    protected final String Variable_assign2 = " = ";
    /**
     * Everything after "// " up to the next line break is commented out, so the appended text must
     * not contain a line break and the next piece must start on a new line.
     */
    protected final String Variable_semicolonComment = "; // ";
    protected final String Variable_semicolon = ";";
    protected final String Variable_semicolon2 = ";";

    //collection variables
    protected final String Collection_comment = lineSeparator + lineSeparator + "  // ";
    protected final String Collection_indent = lineSeparator + "  ";
    protected final String Collection_space = " ";
    protected final String Collection_static = "static ";
    protected final String Collection_transient = "transient ";
    protected final String Collection_newLine = lineSeparator;
    protected final String Collection_space2 = " ";
    protected final String Collection_typeArgsOpen = "<";
    protected final String Collection_newLine2 = lineSeparator;
    protected final String Collection_space3 = " ";
    protected final String Collection_typeArgsComma = ", ";
    protected final String Collection_newLine3 = lineSeparator;
    protected final String Collection_space4 = " ";
    protected final String Collection_objectType = "Object";
    protected final String Collection_typeArgsClose = ">";
    protected final String Collection_space5 = " ";
    protected final String Collection_new = " = new ";
    protected final String Collection_constructorEnd = "();";

    //variable generation errors and warnings
    protected final String VariableGenerationErrors_comment = lineSeparator + lineSeparator + "  // ";
    protected final String VariableGenerationErrors_blockStart = lineSeparator + "  {";
    /**
     * The throw sits behind "if (true)" because an instance initializer block that cannot complete
     * normally is a compile error; the if keeps the block formally completable while still failing
     * when the object is created. The message is pasted inside a Java string literal, so it must
     * already be escaped for one; the doubled backslash emits the \n escape, not a raw line break.
     */
    protected final String VariableGenerationErrors_errorStart = lineSeparator + "    if (true) throw new RuntimeException(\"ERROR during variable generation:\\n";
    protected final String VariableGenerationErrors_errorEnd = "\");";
    /**
     * A warning only prints to standard error; construction of the generated object goes on.
     */
    protected final String VariableGenerationErrors_warningStart = lineSeparator + "\tSystem.err.println(\"WARNING during variable generation:\\n";
    protected final String VariableGenerationErrors_warningEnd = "\");";
    protected final String VariableGenerationErrors_blockEnd = lineSeparator + "  }";

    //synthetic HyperArray variable
    protected final String SyntheticVariable_newLine = lineSeparator;
    protected final String SyntheticVariable_comment = lineSeparator + "  /** Synthetic variable */";
    protected final String Public_HyperArray_LineNew =  lineSeparator + "  public HyperArray ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_paren = " = new HyperArray( ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_comma = ", ";
    protected final String LN_XJAL_ID_SET_RETURN_Array_semicolon = " );";

    //javaDoc comment template
    protected final String LN_XJAL_ID_SET_Doc = lineSeparator + "  /**" + lineSeparator + "   * @deprecated use <code>";
    protected final String LN_XJAL_ID_SET_Doc2 = ".copyFrom(...)</code> instead" + lineSeparator + "   */" + lineSeparator + "  @Deprecated" + lineSeparator + "  void set_";
    //javaDoc comment template

    //HyperArray setter
    protected final String LN_XJAL_ID_SET_HyperArray_Start = "( HyperArray ";
    /**
     * Unlike the scalar setter, this one compares with equal(...) rather than ==.
     */
    protected final String LN_XJAL_ID_SET_Mid_Start= " ) {" + lineSeparator + "    if( ";
    protected final String LN_XJAL_ID_SET_Mid = ".equal( this.";
    protected final String LN_XJAL_ID_SET_Mid_Middle = " ) ) {" + lineSeparator + "       return;" + lineSeparator + "    }" + lineSeparator + "    this.";
    /**
     * New contents are copied into the existing HyperArray rather than replacing the reference, so
     * anything else holding this object sees the update.
     */
    protected final String LN_XJAL_ID_SET_End = ".copyFrom( ";
    /**
     * Only the general onChange() fires here; no per-parameter onChange_..._xjal call is emitted.
     */
    protected final String LN_XJAL_ID_SET_End_MID = " );" + lineSeparator + "    onChange();" + lineSeparator + "  }";
    //end HyperArray setter

    //double typed
    protected final String LN_Public_double_ArrayName = lineSeparator + "  public double ";
    protected final String LN_Public_double_ArrayName_semicolon = ";";

  protected final String memberIndent = lineSeparator + "  ";
  protected final String variableDelayDecl = lineSeparator + "  private VariableDelay ";
  protected final String semicolon2 = ";";

  protected final String memberIndent2 = lineSeparator + "  ";

  protected final String publicDoubleDecl = lineSeparator + "  public double _";
  protected final String delayTimeBodyStart = "_DelayTime_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndAfterDelay = lineSeparator;
  protected final String spaceDelay = " ";
  /**
   * An inserted expression sits before this fragment. Starting with a line break puts the
   * semicolon on its own line, so a trailing // comment in the expression cannot swallow it.
   */
  protected final String delayBodyEnd = lineSeparator + ";" + lineSeparator + "  }";
  
  protected final String memberIndent3 = lineSeparator + "  ";

  protected final String publicVoidInput = lineSeparator + "  public void _";
  /**
   * The generated method fills _a element by element: for each index of the dimension it calls
   * _a.set with the value expression and the index.
   */
  protected final String inputMethodHeader = "_Input_xjal( HyperArray _a ) {";
  protected final String inputIndent = lineSeparator + "    ";
  protected final String forLoopHeader = "for ( int ";
  protected final String inLoopSep = " : ";
  protected final String indexesLoopEnd = ".indexes ) {";
  protected final String inputLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix = "_a.set( ";
  protected final String lineEndSet = lineSeparator;
  protected final String spaceSet = " ";
  /**
   * The comma before the index argument starts a new line for the same reason: a trailing //
   * comment in the value expression must not hide the rest of the call.
   */
  protected final String setArgSep = lineSeparator + ", ";
  protected final String setEnd = " );";
  protected final String setLineIndent = lineSeparator + "    ";
  protected final String closeBrace5 = "}";
  protected final String closeLoopIndent = lineSeparator + "  \t}";
  
  protected final String memberIndent4 = lineSeparator + "  ";
  
  protected final String publicVoidInitial = lineSeparator + "  public void _";
  protected final String initialValueMethodHeader = "_InitialValue_xjal( HyperArray _a ) {";
  protected final String initialIndent = lineSeparator + "    ";
  protected final String forLoopHeader2 = "for ( int ";
  protected final String initialLoopSep = " : ";
  protected final String initialIndexesEnd = ".indexes ) {";
  protected final String initialLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix2 = "_a.set( ";
  protected final String lineEndSetInitial = lineSeparator;
  protected final String spaceSetInitial = " ";
  protected final String setArgSepInitial = lineSeparator + ", ";
  protected final String setEndInitial = " );";
  protected final String setLineIndentInitial = lineSeparator + "    ";
  protected final String closeBrace = "}";
  protected final String closeBlockIndent = lineSeparator + "  }";
  
  protected final String memberIndent5 = lineSeparator + "  ";

  protected final String publicVoidMissing = lineSeparator + "  public void _";
  protected final String missingValueMethodHeader = "_MissingValue_xjal( HyperArray _a ) {";
  protected final String missingIndent = lineSeparator + "    ";
  protected final String forLoopHeader3 = "for ( int ";
  protected final String missingLoopSep = " : ";
  protected final String missingIndexesEnd = ".indexes ) {";
  protected final String missingLoopIndent = lineSeparator + "    ";
  protected final String setValuePrefix3 = "_a.set( ";
  protected final String lineEndSetMissing = lineSeparator;
  protected final String spaceSetMissing = " ";
  protected final String setArgSepMissing = lineSeparator + ", ";
  protected final String setEndMissing = " );";
  protected final String setLineIndentMissing = lineSeparator + "    ";
  protected final String closeBrace6 = "}";
  protected final String closeBlockMissing = lineSeparator + "  }";
  
  protected final String memberIndent6 = lineSeparator + "  ";
    
  protected final String publicDoubleInput = lineSeparator + "  public double _";
  protected final String inputDoubleMethod = "_Input_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndInputDouble = lineSeparator;
  protected final String spaceInputDouble = " ";
  /**
   * Same as delayBodyEnd: the semicolon goes on a new line after the inserted expression.
   */
  protected final String inputDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String memberIndent7 = lineSeparator + "  ";
  
  protected final String publicDoubleInitial = lineSeparator + "  public double _";
  protected final String initialDoubleMethod = "_InitialValue_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndInitialDouble = lineSeparator;
  protected final String spaceInitialDouble = " ";
  protected final String initialDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String memberIndent8 = lineSeparator + "  ";
  
  protected final String publicDoubleMissing = lineSeparator + "  public double _";
  protected final String missingDoubleMethod = "_MissingValue_xjal() {" + lineSeparator + "    return ";
  protected final String lineEndMissingDouble = lineSeparator;
  protected final String spaceMissingDouble = " ";
  protected final String missingDoubleEnd = lineSeparator + ";" + lineSeparator + "  }";

  /**
   * java.lang.System is written in full so that a model class named System cannot shadow it in the
   * generated source. The emitted call copies size() elements, starting at 0, into the target at
   * base + offset. For example, base 10, offset 3 and size 4 fill slots 13 to 16.
   */
  protected final String arraycopyLine = lineSeparator + "    java.lang.System.arraycopy( ";
  protected final String arraycopyGetData = ".getData(), 0, ";
  protected final String arraycopyComma = ", ";
  protected final String arraycopyPlus = " + ";
  protected final String arraycopyComma2 = ", ";
  protected final String arraycopySizeEnd = ".size() );";
  
  protected final String copyIndent = lineSeparator + "    ";
  protected final String copyOpenBracket = "[ ";
  protected final String copyPlus = " + ";
  protected final String copyAssign = " ] = ";
  protected final String copySemicolon = ";";

  protected final String copyIndent2 = lineSeparator + "    ";
  protected final String copyPlusAssign = " += ";
  protected final String copySemicolon2 = ";";

  protected final String setDataIndent = lineSeparator + "    ";
  protected final String setDataCall = ".setData( ";
  protected final String setDataComma = ", ";
  protected final String setDataPlus = " + ";
  protected final String setDataEnd = " );";

  protected final String assignIndent = lineSeparator + "    ";
  protected final String assignEq = " = ";
  protected final String assignOpenBracket = "[ ";
  protected final String assignPlus = " + ";
  protected final String assignCloseBracket = " ];";

  protected final String plusAssignIndent = lineSeparator + "    ";
  protected final String plusAssignOp = " += ";
  protected final String plusAssignSemicolon = ";";

  // element-by-element copy loop for connectors
  protected final String connectorLoopHeader = lineSeparator + "\tfor (int _index = 0; _index < ";
  /**
   * The bound is the size() of the array written before this fragment. Every array read with
   * _index in the body must be at least that long.
   */
  protected final String connectorSizeEnd = ".size(); _index++) {";
  
  protected final String connectorIndent = lineSeparator + "      ";
  protected final String connectorOpenBracket = "[ ";
  protected final String connectorPlus = " + ";
  /**
   * The target slot is base + offset + _index. For example, base 2 and offset 5 write slots 7, 8,
   * ... for _index 0, 1, ...
   */
  protected final String connectorIndexAssign = " + _index ] = ";
  protected final String connectorGetDataMinus = ".getData()[ _index ] - ";
  /**
   * The loop body ends in a // connector comment, so the closing brace must start a new line or it
   * would be commented out.
   */
  protected final String connectorGetDataEnd = ".getData()[ _index ]; // connector" + lineSeparator + "    }";

  protected final String connectorIndent2 = lineSeparator + "    ";
  protected final String connectorOpenBracket2 = "[ ";
  protected final String connectorPlus2 = " + ";
  protected final String connectorAssign2 = " ] = ";
  protected final String connectorMinus = " - ";
  protected final String connectorSemicolon = "; // connector";
  
  protected final String connectorIndent3 = lineSeparator + "    ";
  
  protected final String dotSep = ".";
  protected final String getterPrefix = "_get_";
  protected final String underscoreSep = "_";
  protected final String xjalCallOpen = "_xjal( ";
  protected final String callComma = ", ";
  protected final String callPlus = " + ";
  protected final String callEnd = " );";
  protected final String callIndent = lineSeparator + "    ";
  protected final String callPlusAssign = " += ";
  protected final String callSemicolon = ";";

    /**
     * The doubled separator leaves a blank line before the generated Javadoc block.
     */
  protected final String javadocStart = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd = lineSeparator + "   */";

  // getPhaseVector_xjal
  protected final String memberIndent9 = lineSeparator + "  ";
  protected final String getPhaseVectorMethod = lineSeparator + "  public void getPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {";
  /**
   * The super call closes the body, so it runs after the statements emitted between
   * getPhaseVectorMethod and this fragment.
   */
  protected final String getPhaseVectorSuper = lineSeparator + "    super.getPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);" + lineSeparator + "  }";
  
  // putPhaseVector_xjal
  protected final String javadocStart2 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEnd2 = lineSeparator + "   */";
  protected final String memberIndent10 = lineSeparator + "  ";
  protected final String putPhaseVectorMethod = lineSeparator + "  public void putPhaseVector_xjal(double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal) {";
  protected final String putPhaseVectorSuper = lineSeparator + "    super.putPhaseVector_xjal(_d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal);" + lineSeparator + "  }";

  // getPhaseVectorForInitialConditions_xjal
  protected final String javadocStart3 = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String memberIndent11 = lineSeparator + "  ";
  /**
   * Ends with a line break and indent, so the statements that follow start on a fresh line.
   */
  protected final String getPhaseVectorInitialMethod = lineSeparator + "  public void getPhaseVectorForInitialConditions_xjal(double[] _a_xjal, int _a_idx_xjal) {" + lineSeparator + "  ";
  protected final String getPhaseVectorInitialSuper = lineSeparator + "    super.getPhaseVectorForInitialConditions_xjal(_a_xjal, _a_idx_xjal);" + lineSeparator + "  }" + lineSeparator;
  protected final String javadocEnd4 = lineSeparator + "   */   ";
  protected final String memberIndent12 = lineSeparator + "  ";
  protected final String putPhaseVectorInitialMethod = lineSeparator + "  public void putPhaseVectorForInitialConditions_xjal(double[] _a_xjal, int _a_idx_xjal) {";
  protected final String putPhaseVectorInitialSuper = lineSeparator + "    super.putPhaseVectorForInitialConditions_xjal(_a_xjal, _a_idx_xjal);" + lineSeparator + "  }" + lineSeparator;

  // assignInitialConditions_xjal

  protected final String memberIndent13 = lineSeparator + "  ";
  /**
   * The super call is emitted first, so inherited initial conditions are assigned before this
   * class's connector copies and formula calls.
   */
  protected final String assignInitialConditionsMethod = lineSeparator + "  public void assignInitialConditions_xjal() {" + lineSeparator + "\tsuper.assignInitialConditions_xjal(); ";
  
  protected final String assignIndent2 = lineSeparator + "    ";
  protected final String copyFromCall = ".copyFrom( ";
  protected final String copyFromEnd = " ); // connector";
  protected final String assignEq2 = " = ";
  protected final String assignSemicolon = "; // connector";
  
  protected final String dotSep2 = ".";
  protected final String assignPrefix2 = "_assign_";
  protected final String formulaCallTail2 = "_Formula_xjal();";
  protected final String formulasEnd = lineSeparator + "  }" + lineSeparator;
  
  // setupInitialConditions_xjal
  
  protected final String memberIndent14 = lineSeparator + "  ";
  /**
   * The class literal goes between this fragment and setupInitialBody. A call made with any other
   * class returns without doing anything.
   */
  protected final String setupInitialConditionsMethod = lineSeparator + "  public void setupInitialConditions_xjal(Class<?> callerClass) {" + lineSeparator + "    if (callerClass != ";
  protected final String setupInitialBody = ".class) {" + lineSeparator + "      return;" + lineSeparator + "    }" + lineSeparator + "    if (getInitialAlgebraicFlatEquationsCount_xjal() > 0) {";
  
  /**
   * A separate manager with zero differential equations solves the initial algebraic loop in a
   * single doStep call with the arguments shown. Unlike integrationManager_xjal, it is not stored.
   */
  protected final String setupIntegrationBody2 = 
   lineSeparator + "      SDIntegrationManager integrationManagerForInitialConditions = new SDIntegrationManager( 0, getInitialAlgebraicFlatEquationsCount_xjal(), getInitialFormulaFlatEquationsCount_xjal() );" +
   lineSeparator + "      integrationManagerForInitialConditions.doStep( this, 0, 0.1, true );" +
   lineSeparator + "    } else {";
  
  /**
   * Without initial algebraic equations, the initial values are assigned directly.
   */
  protected final String setupElseBody2 = lineSeparator + "      assignInitialConditions_xjal();" + lineSeparator + "    } " + lineSeparator + "  }" + lineSeparator + "  ";

  // "_assign_*_Formula_xjal" methods
  
  protected final String memberIndent15 = lineSeparator + "  ";
  protected final String assignMethodStart = lineSeparator + "  public void _assign_";
  /**
   * Pairs with assignMethodStart: the variable name goes between them, producing
   * _assign_<name>_Formula_xjal, the same name that assignInitialConditions_xjal and
   * formulasExecute_xjal call.
   */
  protected final String formulaMethodTail = "_Formula_xjal() {";
  
  protected final String formulaIndent = lineSeparator + "    ";
  protected final String formulaCopyFrom = ".copyFrom( ";
  
  protected final String formulaLineEnd = lineSeparator;
  protected final String formulaSpace = " ";
  /**
   * The closing parenthesis follows the inserted expression on a new line, so a trailing //
   * comment in it cannot hide the ");".
   */
  protected final String formulaEnd = lineSeparator + ");";
  
  protected final String formulaIndent2 = lineSeparator + "    ";
  protected final String forLoopHeader4 = "for ( int ";
  protected final String formulaLoopSep = " : ";
  protected final String formulaIndexesEnd = ".indexes ) {";
  
  protected final String formulaIndent3 = lineSeparator + "    ";
  protected final String formulaSet = ".set( ";
  protected final String formulaLineEnd2 = lineSeparator;
  protected final String formulaSpace2 = " ";
  protected final String formulaLineEnd3 = lineSeparator;
  protected final String formulaSetEnd = " );";
  
  protected final String formulaIndent4 = lineSeparator + "    ";
  protected final String closeBrace3 = "}";
  
  protected final String formulaIndent5 = lineSeparator + "    ";
  protected final String formulaAssign = " = ";
  protected final String formulaLineEnd4 = lineSeparator;
  protected final String formulaSpace3 = " ";
  
  
  protected final String formulaSemicolon = lineSeparator + ";";
  protected final String formulaIndent6 = lineSeparator + "    ";
  protected final String formulaCopyFrom2 = ".copyFrom( ";
  
  protected final String formulaLineEnd5 = lineSeparator;
  protected final String formulaSpace4 = " ";
  protected final String formulaEnd2 = lineSeparator + ");";
  
  protected final String formulaIndent7 = lineSeparator + "    ";
  protected final String formulaAssign2 = " = ";
  
  protected final String formulaLineEnd6 = lineSeparator;
  protected final String formulaSpace5 = " ";
  protected final String formulaSemicolon2 = lineSeparator + ";";
  
  protected final String memberCloseBlock = lineSeparator + "  }";
  
  // formulasExecute_xjal
  
  protected final String memberIndent16 = lineSeparator + "  ";
  /**
   * Same order as assignInitialConditions_xjal: inherited formulas run before this class's.
   */
  protected final String formulasExecuteMethod = lineSeparator + "  public void formulasExecute_xjal() {" + lineSeparator + "    super.formulasExecute_xjal();";

  protected final String formulaIndent8 = lineSeparator + "    ";
  protected final String formulaCopyFrom3 = ".copyFrom( ";
  protected final String formulaCopyEnd = " ); // connector";
  protected final String formulaAssign3 = " = ";
  protected final String formulaCopyEnd2 = "; // connector";
  
  protected final String dotSep3 = ".";
  protected final String assignPrefix = "_assign_";
  protected final String formulaCallTail = "_Formula_xjal();";
  protected final String formulasExecuteEnd = " " + lineSeparator + "  }" + lineSeparator;
  
  // getRightPart_xjal
  
  protected final String memberIndent17 = lineSeparator + "  ";
  protected final String getRightPartMethod = lineSeparator + "  public void getRightPart_xjal( double[] _d_xjal, int _d_idx_xjal, double[] _a_xjal, int _a_idx_xjal ) {";
  /**
   * As in getPhaseVector_xjal, the super call runs last.
   */
  protected final String getRightPartSuper = " " + lineSeparator + "\tsuper.getRightPart_xjal( _d_xjal, _d_idx_xjal, _a_xjal, _a_idx_xjal );" + lineSeparator + "  }" + lineSeparator;
  
  // getRightPartForInitialConditions_xjal
  
  protected final String memberIndent18 = lineSeparator + "  ";
  protected final String getRightPartInitialMethod = lineSeparator + "  public void getRightPartForInitialConditions_xjal( double[] _a_xjal, int _a_idx_xjal ) {";
  protected final String getRightPartInitialSuper = lineSeparator + "\tsuper.getRightPartForInitialConditions_xjal( _a_xjal, _a_idx_xjal );" + lineSeparator + "  }" + lineSeparator + "  ";
  
  // "_get_*_Derivative_xjal"
  
  protected final String memberIndent19 = lineSeparator + "  ";
  protected final String getterMethodStart = lineSeparator + "  public void _get_";
  protected final String derivativeMethodTail = "_Derivative_xjal( double[] _d_xjal, int _d_idx_xjal ) {";
  
  protected final String derivativeIndent = lineSeparator + "    ";
  protected final String derivativeLoopHeader = "for ( int ";
  
  protected final String derivativeLoopSep = " : ";
  protected final String derivativeIndexesEnd = ".indexes ) {";
  
  protected final String derivativeIndent2 = lineSeparator + "    ";
  /**
   * Slots are relative to _d_idx_xjal. The generated code adds the result of getPosOf for the loop
   * index to it.
   */
  protected final String derivativeDPosition = "_d_xjal[ _d_idx_xjal + ";
  
  protected final String derivativeGetPosOf = ".getPosOf( ";
  protected final String derivativeEnd = " ) ] = ";
  
  protected final String derivativeLineEnd = lineSeparator;
  protected final String derivativeSpace = " ";
  
  protected final String derivativeSemicolon = lineSeparator + ";";
  protected final String derivativeIndent3 = lineSeparator + "    ";
  protected final String derivativeCloseBrace = "}";
  /**
   * A non-arrayed variable writes only the single slot at _d_idx_xjal.
   */
  protected final String derivativeSingleAssign = lineSeparator + "    _d_xjal[ _d_idx_xjal ] = ";
  protected final String derivativeLineEnd2 = lineSeparator;
  protected final String derivativeSpace2 = " ";
  protected final String derivativeSemicolon2 = lineSeparator + ";";
  protected final String derivativeCloseBlock = lineSeparator + "  }";
  
  // "_get_*_Equation_xjal"
  
  protected final String memberIndent20 = lineSeparator + "  ";
  protected final String getterMethodStart2 = lineSeparator + "  public void _get_";
  protected final String equationMethodTail = "_Equation_xjal( double[] _a_xjal, int _a_idx_xjal ) {";
  protected final String equationIndent = lineSeparator + "    ";
  protected final String equationLoopHeader = "for ( int ";
  
  protected final String equationLoopSep = " : ";
  protected final String equationIndexesEnd = ".indexes ) {";
  
  protected final String equationIndent2 = lineSeparator + "    ";
  /**
   * Same layout as the derivative slots, relative to _a_idx_xjal.
   */
  protected final String equationAPos = "_a_xjal[ _a_idx_xjal + ";
  protected final String equationGetPosOf = ".getPosOf( ";
  
  protected final String equationEnd = " ) ] = ";
  
  protected final String equationLineEnd = lineSeparator;
  protected final String equationSpace = " ";
  /**
   * Residual form: each slot receives the expression minus the variable's current value, so a
   * solved loop leaves 0 in every slot. For example, expression 5 with current value 3 writes 2.
   */
  protected final String equationMinus = lineSeparator + "- ";
  
  protected final String equationGet = ".get( ";
  protected final String equationGetEnd = " );";
  
  protected final String equationIndent3 = lineSeparator + "    ";
  protected final String equationCloseBrace = "}";
  protected final String equationSingleAssign = lineSeparator + "    _a_xjal[ _a_idx_xjal ] = ";
  /**
   * The residual is the literal 0, so the generated method still compiles, and the trailing
   * comment marks the entry in the generated source.
   */
  protected final String equationArrayedError = "0; // ERROR! Constant ARRAYED flow/aux variable in algebraic loop";
  protected final String equationLineEnd2 = lineSeparator;
  protected final String equationSpace2 = " ";
  protected final String equationMinus2 = lineSeparator + "- ";
  protected final String equationSemicolon = ";";

  protected final String initialEquationSingleAssign = lineSeparator + "    _a_xjal[ _a_idx_xjal ] = ";
  /**
   * Same as equationArrayedError, for the initial-conditions variant.
   */
  protected final String initialEquationArrayedError = "0; // ERROR! ARRAYED stock variable in algebraic loop for initial conditions";
  protected final String initialEquationLineEnd = lineSeparator;
  protected final String initialEquationSpace = " ";
  protected final String initialEquationMinus = lineSeparator + "- ";
  protected final String initialEquationSemicolon = ";";
  
  protected final String memberCloseBlock2 = lineSeparator + "  }";
  
  // integrationManager_xjal
  
  protected final String memberIndent21 = lineSeparator + "  ";
  /**
   * Starts as null so that getIntegrationManager_xjal can create it lazily.
   */
  protected final String integrationManagerField = lineSeparator + "  protected SDIntegrationManager integrationManager_xjal = null;" + lineSeparator + "  ";
  
  // getIntegrationManager_xjal
  
  protected final String overrideAnnotation = lineSeparator + "  @Override";
  protected final String memberIndent22 = lineSeparator + "  ";
  /**
   * The manager is created on first request and then cached. The three counts are read only at
   * that moment, so later changes to them do not resize it.
   */
  protected final String getIntegrationManagerMethod = lineSeparator + "  public SDIntegrationManager getIntegrationManager_xjal() {" + lineSeparator + "    if (integrationManager_xjal == null) {" + lineSeparator + "      integrationManager_xjal = new SDIntegrationManager( getDifferentialFlatEquationsCount_xjal(), getRuntimeAlgebraicFlatEquationsCount_xjal(), getRuntimeFormulaFlatEquationsCount_xjal() );" + lineSeparator + "    }" + lineSeparator + "    return integrationManager_xjal;" + lineSeparator + "  }" + lineSeparator + "  ";
  protected final String memberIndent23 = lineSeparator + "  ";
  /**
   * This is only the start of the sum. The generator must append this class's own count and the
   * rest of the method body.
   */
  protected final String getDifferentialCountMethod = lineSeparator + "  public int getDifferentialFlatEquationsCount_xjal() {" + lineSeparator + "    return super.getDifferentialFlatEquationsCount_xjal() + ";
    protected final String endMethodIndentA = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineA = lineSeparator + "  @Override";
    protected final String indentLineA = lineSeparator + "  ";
    /**
     * This is followed by an int expression and a closer such as endMethodIndentA. With "\n" and
     * "3" the result reads "return super.getRuntimeAlgebraicFlatEquationsCount_xjal() + 3;", so
     * the count is added to the superclass total.
     */
    protected final String runtimeAlgebraicCountHeader = lineSeparator +
            "  public int getRuntimeAlgebraicFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getRuntimeAlgebraicFlatEquationsCount_xjal() + ";
    protected final String endMethodIndentB = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineB = lineSeparator + "  @Override";
    protected final String indentLineB = lineSeparator + "  ";
    protected final String runtimeFormulaCountHeader = lineSeparator +
            "  public int getRuntimeFormulaFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getRuntimeFormulaFlatEquationsCount_xjal() + ";

    /**
     * Unlike endMethodIndentA, this has no trailing indent. The next fragment must therefore
     * supply its own, as the overrideLine fragments do.
     */
    protected final String endMethodNoIndentA = ";" + lineSeparator + "  }" + lineSeparator;
    protected final String overrideLineC = lineSeparator + "  @Override";
    protected final String indentLineC = lineSeparator + "  ";
    protected final String initialAlgebraicCountHeader = lineSeparator +
            "  public int getInitialAlgebraicFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getInitialAlgebraicFlatEquationsCount_xjal() + ";
    protected final String endMethodIndentC = ";" + lineSeparator + "  }" + lineSeparator + "  ";
    protected final String overrideLineD = lineSeparator + "  @Override";
    protected final String indentLineD = lineSeparator + "  ";
    protected final String initialFormulaCountHeader = lineSeparator +
            "  public int getInitialFormulaFlatEquationsCount_xjal() {" +
            lineSeparator + "    return super.getInitialFormulaFlatEquationsCount_xjal() + ";
    protected final String endMethodNoIndentB = ";" + lineSeparator + "  }" + lineSeparator;
    protected final String indentLineE = lineSeparator + "  ";
    /**
     * The text between this and elementDescriptorsFieldEnd must be a class name, because ".class"
     * is appended. For example, "Foo" gives "createElementDescriptors( Foo.class );".
     */
    protected final String elementDescriptorsFieldStart = lineSeparator +
            "  private static Map<String, IElementDescriptor> elementDesciptors_xjal = createElementDescriptors( ";
    protected final String elementDescriptorsFieldEnd = ".class );" + lineSeparator + "  ";
    protected final String indentLineF = lineSeparator + "  ";
    /**
     * This getter returns the field declared by elementDescriptorsFieldStart, so the spelling
     * "elementDesciptors_xjal" must stay identical in both fragments.
     */
    protected final String elementDescriptorsGetterHeader = lineSeparator + "  @Override" +
            lineSeparator + "  public Map<String, IElementDescriptor> getElementDesciptors() {" +
            lineSeparator + "    return elementDesciptors_xjal;" + lineSeparator + "  }";
    /**
     * This is used in the sequence name, scaleAssignOpen, args, scaleGetterHeader, name,
     * scaleGetterEnd. For example, "s" and "10" give "public static final Scale s = new Scale( 10
     * );" and a getScale() that returns s.
     */
    protected final String scaleFieldStart = lineSeparator +
            "  @MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT)" +
            lineSeparator + "  public static final Scale ";
    protected final String scaleAssignOpen = " = new Scale( ";
    protected final String scaleGetterHeader = " );" + lineSeparator + lineSeparator + "  @Override" + lineSeparator +
            "  public Scale getScale() {" + lineSeparator + "    return ";
    protected final String scaleGetterEnd = ";" + lineSeparator + "  }";
    protected final String routeProviderFieldStart = lineSeparator + "  public final IGISRouteProvider ";
    protected final String assignOperator = " = ";
    protected final String semicolon7 = ";";
    protected final String newlineA = lineSeparator;
    protected final String tabIndent = lineSeparator + "\t";
    protected final String newlineB = lineSeparator;
    protected final String lineCommentStart2 = lineSeparator + "  // ";
    protected final String spaceA = " ";
    protected final String javadocDtParam = lineSeparator + "   * @param _dt ";
    protected final String javadocParam = lineSeparator + "   * @param ";
    protected final String javadocReturn = lineSeparator + "   * @return ";
    /**
     * After the return type and name, createDtParamA and createArgsA end without a comma. Any
     * extra parameters or arguments must therefore begin with ", ".
     */
    protected final String javadocEndPublic = lineSeparator + "   */" + lineSeparator + "  public ";
    protected final String createPrefixA = " create_";
    protected final String createDtParamA = "(double _dt ";
    protected final String createBodyReturnA = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleA = "<";
    protected final String closeAngleA = ">";
    protected final String createArgsA = "( this, _dt ";
    protected final String javadocAfterCreateA = " );" + lineSeparator + "  }" + lineSeparator + "  " +
            lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String javadocDtParamB = lineSeparator + "   * @param _dt ";
    protected final String javadocUnitsParam = lineSeparator + "   * @param _units the time units";
    protected final String javadocParamB = lineSeparator + "   * @param ";
    protected final String javadocReturnB = lineSeparator + "   * @return ";
    protected final String javadocEndPublicB = lineSeparator + "   */" + lineSeparator + "  public ";
    protected final String createPrefixB = " create_";
    protected final String createDtUnitsParam = "(double _dt, TimeUnits _units ";
    protected final String createBodyReturnB = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleB = "<";
    protected final String closeAngleB = ">";
    protected final String createArgsB = "( this, _dt, _units ";
    protected final String javadocAfterCreateB = " );" + lineSeparator + "  } " + lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
    protected final String javadocTParam = lineSeparator + "   * @param _t ";
    protected final String javadocParamC = lineSeparator + "   * @param ";
    protected final String javadocReturnC = lineSeparator + "   * @return ";
    protected final String javadocEndInternalAbsolute = lineSeparator + "   */" + lineSeparator + "  @MireMexInternalAPI" +
            lineSeparator + "  public ";
    protected final String createPrefixC = " create_";
    protected final String absoluteTimeParamTail = "_absoluteTime_xjal(double _t ";
    protected final String createBodyReturnC = " ) {" + lineSeparator + "    return new ";
    protected final String openAngleC = "<";
    protected final String closeAngleC = ">";
    protected final String createArgsAbsolute = "( this, _t, true ";
    /**
     * This leaves "<i>" open. javadocItalicEnd closes it and ends the comment.
     */
    protected final String javadocAfterAbsolute = " );" + lineSeparator + "  } " + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
    protected final String javadocItalicEnd = "</i>" + lineSeparator + "   */";
    protected final String indentLineG = lineSeparator + "  ";
    /**
     * The event name goes between "on_" and "_xjal(". For example, "tick" gives "public void
     * on_tick_xjal( ) {".
     */
    protected final String onEventMethodStart = lineSeparator + "  public void on_";
    protected final String onEventSuffix = "_xjal(";
    protected final String openBraceA = " ) {";
    protected final String newlineC = lineSeparator;
    protected final String newlineD = lineSeparator;
    protected final String spaceB = " ";
    /**
     * The semicolon goes on its own line so that a trailing // comment at the end of inserted code
     * cannot comment it out. The ";}" block ends below follow the same rule.
     */
    protected final String semicolonNewlineA = lineSeparator + ";";
    protected final String closeBraceNewlineA = lineSeparator + "  }";
    protected final String publicPrefixA = lineSeparator + "  public ";
    protected final String spaceC2 = " ";
    protected final String assignNewA2 = " = new ";
    protected final String newArgsStartA = "(" + lineSeparator + "    this, ";
    protected final String commaA = ", ";
    protected final String commaB = ", ";
    protected final String commaC = ", ";
    protected final String commaD = ", ";
    protected final String commaE = ", ";
    protected final String startsParamPrefix = ", _";
    /**
     * The names built here must match the helper methods generated by startsArrayFieldStart and
     * the fragments after it. Renaming a suffix such as "_Starts_xjal" requires changing both
     * places.
     */
    protected final String startsSuffix = "_Starts_xjal(), ";
    protected final String underscoreA = "_";
    protected final String endsSuffix = "_Ends_xjal()";
    protected final String nullLiteralA = "null";
    protected final String valuesParamPrefix = ", _";
    protected final String valuesSuffix = "_Values_xjal(), false, ";
    protected final String nullLiteralB = "null";
    protected final String underscoreB = "_";
    protected final String exceptionsAnnuallySuffix = "_ExceptionsAnnually_xjal()";
    protected final String commaF = ", ";
    protected final String trueLiteralArg = "true, ";
    protected final String commaG = ", ";
    protected final String closeParenSemicolon = " );";
    protected final String publicPrefixB = lineSeparator + "  public ";
    protected final String spaceD = " ";
    protected final String getValueMethodStart = "() {" + lineSeparator + "    return ";
    protected final String getValueMethodEnd = ".getValue();" + lineSeparator + "  }";
    protected final String doubleGetterHeader = lineSeparator + "  public Double ";
    protected final String openParenSpace8 = "( ";
    /**
     * A parameter type goes between openParenSpace8 and this, giving e.g. "public Double f( U
     * _units ) { return x.getValue( _units ); }".
     */
    protected final String unitsGetterHeader = " _units ) {" + lineSeparator + "    return ";
    protected final String unitsGetValueEnd = ".getValue( _units );" + lineSeparator + "  }";
    protected final String indentLineH = lineSeparator + "  ";
    protected final String startsArrayFieldStart = lineSeparator + "  private static long[] _";
    protected final String startsArrayBodyStart = "_Starts_xjal() {" + lineSeparator + "    return new long[] { ";
    /**
     * Each value gets an "L" suffix so it is a long literal. Without it, a value such as
     * 3000000000 would not compile as a long[] element.
     */
    protected final String longLiteralComma = "L, ";
    protected final String commaH = ", ";
    /**
     * Java accepts a trailing comma before "}" in an array initializer, so "{ 1L, 2L, }" compiles.
     */
    protected final String arrayInitEnd = "};" + lineSeparator + "  }";
    protected final String indentLineI = lineSeparator + "  ";
    protected final String endsArrayFieldStart = lineSeparator + "  private static long[] _";
    protected final String endsArrayBodyStart = "_Ends_xjal() {" + lineSeparator + "    return new long[] { ";
    protected final String longLiteralCommaB = "L, ";
    protected final String commaI = ", ";
    protected final String arrayInitEndB = "};" + lineSeparator + "  }";
    protected final String indentLineJ = lineSeparator + "  ";
    protected final String valuesArrayFieldStart = lineSeparator + "  private static Object[] _";
    protected final String valuesArrayBodyStart = "_Values_xjal() {" + lineSeparator + "    return new Object[] { ";
    protected final String commaJ = ", ";
    protected final String commaK = ", ";
    protected final String arrayInitEndC = "};" + lineSeparator + "  }";
    protected final String indentLineK = lineSeparator + "  ";
    protected final String booleanArrayFieldStart = lineSeparator + "  private static boolean[] _";
    protected final String booleanArrayBodyStart = "_ExceptionsAnnually_xjal() {" + lineSeparator +
            "    return new boolean[] { ";
    protected final String commaL = ", ";
    protected final String arrayInitEndD = "};" + lineSeparator + "  }";
    protected final String newlineE = lineSeparator;
    protected final String lineCommentB = lineSeparator + "  // ";
    protected final String publicPrefixC = lineSeparator + "  public ";
    protected final String spaceE = " ";
    protected final String semicolonA = ";";
    protected final String indentLineL = lineSeparator + "  ";
    /**
     * Expressions placed in this never-called method are assigned to typed temporaries such as
     * {boolean _t = expr;}. This makes the compiler check their type. Each one sits in its own
     * braces so that repeated declarations of _t do not clash.
     */
    protected final String stubMethodStart = lineSeparator + "  private void _stubForCodeCompletion_xjal(){";
    protected final String indentFourA = lineSeparator + "    ";
    protected final String assignOperatorB = " = ";
    protected final String newlineF = lineSeparator;
    protected final String spaceF = " ";
    protected final String semicolonB = lineSeparator + ";";
    protected final String newlineG = lineSeparator;
    protected final String assignOperatorC = " = ";
    protected final String newlineH = lineSeparator;
    protected final String spaceG2 = " ";
    protected final String semicolonC = lineSeparator + ";";
    protected final String blockOpenA = lineSeparator + "    {";
    protected final String newlineI = lineSeparator;
    protected final String spaceH = " ";
    protected final String blockEndA = lineSeparator + ";}";
    protected final String indentFourB = lineSeparator + "    ";
    protected final String assignOperatorD = " = ";
    protected final String newlineJ = lineSeparator;
    protected final String spaceI = " ";
    protected final String semicolonD = lineSeparator + ";";
    protected final String indentFourC2 = lineSeparator + "    ";
    protected final String assignOperatorE = " = ";
    protected final String newlineK = lineSeparator;
    protected final String spaceJ = " ";
    protected final String semicolonE = lineSeparator + ";";
    protected final String blockOpenB = lineSeparator + "    {";
    protected final String newlineL = lineSeparator;
    protected final String spaceK = " ";
    protected final String blockEndB = lineSeparator + ";}";
    protected final String indentFourD2 = lineSeparator + "    ";
    protected final String assignOperatorF = " = ";
    protected final String newlineM = lineSeparator;
    protected final String spaceL = " ";
    protected final String semicolonF = lineSeparator + ";";
    protected final String indentFourE2 = lineSeparator + "    ";
    protected final String assignOperatorG = " = ";
    protected final String newlineN = lineSeparator;
    protected final String spaceM = " ";
    protected final String semicolonG = lineSeparator + ";";
    protected final String blockOpenC = lineSeparator + "    {";
    protected final String newlineO = lineSeparator;
    protected final String spaceN = " ";
    protected final String blockEndC = lineSeparator + ";}";
    protected final String blockOpenD = lineSeparator + "    {";
    protected final String newlineP = lineSeparator;
    protected final String spaceO = " ";
    protected final String blockEndDOpenE = lineSeparator + ";}" + lineSeparator + "    {";
    protected final String newlineQ = lineSeparator;
    protected final String spaceP = " ";
    protected final String blockEndE = lineSeparator + ";}";
    protected final String blockOpenF = lineSeparator + "    {";
    protected final String newlineR = lineSeparator;
    protected final String spaceQ = " ";
    protected final String blockEndF = lineSeparator + ";}";
    protected final String blockOpenG = lineSeparator + "    {";
    protected final String newlineS = lineSeparator;
    protected final String spaceR = " ";
    protected final String blockEndG = lineSeparator + ";}";
    protected final String blockOpenH = lineSeparator + "    {";
    protected final String newlineT = lineSeparator;
    protected final String spaceS = " ";
    protected final String blockEndH = lineSeparator + ";}";
    protected final String blockOpenI = lineSeparator + "    {";
    protected final String newlineU = lineSeparator;
    protected final String spaceT = " ";
    protected final String blockEndI = lineSeparator + ";}";
    protected final String blockOpenJ = lineSeparator + "    {";
    protected final String newlineV = lineSeparator;
    protected final String spaceU = " ";
    /**
     * This closes one temporary block and opens the next in a single fragment, so the two blocks
     * stay separate scopes.
     */
    protected final String blockEndBooleanOpen = lineSeparator + ";}" + lineSeparator + "    {boolean _t = ";
    protected final String newlineW = lineSeparator;
    protected final String spaceV = " ";
    protected final String blockEndJ = lineSeparator + ";}";
    protected final String booleanTempOpen = lineSeparator + "    {boolean _t = ";
    protected final String newlineX = lineSeparator;
    protected final String spaceW = " ";
    protected final String blockEndK = lineSeparator + ";}";
    protected final String doubleTempOpenA = lineSeparator + "    {double _t = ";
    protected final String newlineY = lineSeparator;
    protected final String spaceX = " ";
    protected final String blockEndL = lineSeparator + ";}";
    protected final String doubleTempOpenB = lineSeparator + "    {double _t = ";
    protected final String newlineZ = lineSeparator;
    protected final String spaceY = " ";
    protected final String blockEndM = lineSeparator + ";}";
    protected final String objectTempOpen = lineSeparator + "    {Object _t = ";
    protected final String newlineAa = lineSeparator;
    protected final String spaceZ = " ";
    protected final String blockEndN = lineSeparator + ";}";
    protected final String booleanTempOpenB = lineSeparator + "    {boolean _t = ";
    protected final String newlineAb = lineSeparator;
    protected final String spaceAa = " ";
    protected final String blockEndO = lineSeparator + ";}";
    protected final String blockOpenK = lineSeparator + "    {";
    protected final String newlineAc = lineSeparator;
    protected final String spaceAb = " ";
    protected final String blockEndP = lineSeparator + ";}";
    protected final String blockOpenL = lineSeparator + "    {";
    protected final String tempAssignSuffix = " _t = ";
    protected final String newlineAd = lineSeparator;
    protected final String spaceAc = " ";
    protected final String blockEndQ = lineSeparator + ";}";
    protected final String booleanTempOpenC = lineSeparator + "    {boolean _t = ";
    protected final String newlineAe = lineSeparator;
    protected final String spaceAd = " ";
    protected final String blockEndR = lineSeparator + ";}";
    /**
     * Together with forInSeparator and forBodyEmptyEnd this gives "for ( T x : expr ) {}". The
     * empty body exists only so the loop header is type-checked.
     */
    protected final String forLoopOpenA = lineSeparator + "    {for ( ";
    protected final String newlineAf = lineSeparator;
    protected final String spaceAe = " ";
    protected final String forInSeparator = " : ";
    protected final String newlineAg = lineSeparator;
    protected final String spaceAf = " ";
    protected final String forBodyEmptyEnd = " ) {}" + lineSeparator + "    }";
    /**
     * This opens a classic loop "for ( init; cond; step ) {}" using the two "; " separators below.
     * It is indented with a tab, unlike the surrounding fragments.
     */
    protected final String forLoopOpenB = lineSeparator + "\t{for ( ";
    protected final String newlineAh = lineSeparator;
    protected final String spaceAg = " ";
    protected final String forSemicolonSeparatorA = "; ";
    protected final String newlineAi = lineSeparator;
    protected final String spaceAh = " ";
    protected final String forSemicolonSeparatorB = "; ";
    protected final String newlineAj = lineSeparator;
    protected final String spaceAi = " ";
    protected final String forBodyEmptyEndB = " ) {}" + lineSeparator + "    }";
    protected final String booleanTempOpenD = lineSeparator + "    {boolean _t = ";
    protected final String newlineAk = lineSeparator;
    protected final String spaceAj = " ";
    protected final String blockEndS = lineSeparator + ";}";
    protected final String doubleTempOpenC = lineSeparator + "    {double _t = ";
    protected final String newlineAl = lineSeparator;
    protected final String spaceAk = " ";
    protected final String doubleTempOpenD = lineSeparator + ";}" + lineSeparator + "    {double _t = ";
    protected final String newlineAm = lineSeparator;
    protected final String spaceAl = " ";
    protected final String blockEndT = lineSeparator + ";}";
    /**
     * This emits a local class that type-checks an implements list. A given enclosing block can
     * hold only one class of this name, and the same applies to _Stub_Extends_xjal.
     */
    protected final String stubImplementsStart = lineSeparator + "    class _Stub_Implements_xjal implements ";
    protected final String newlineAn = lineSeparator;
    protected final String spaceAm = " ";
    protected final String stubImplementsEnd = " {}";
    protected final String stubExtendsStart = lineSeparator + "    class _Stub_Extends_xjal extends ";
    protected final String newlineAo = lineSeparator;
    protected final String spaceAn = " ";
    protected final String stubExtendsEnd = " {}";
    protected final String closeBraceNewlineB = lineSeparator + "  }" + lineSeparator;
    protected final String lineCommentC = lineSeparator + "  // ";
    /**
     * This forms "for ( T _x : coll ) { a.b.connect( _x.c ); }" when combined with the fragments
     * down to forBodyCloseA.
     */
    protected final String forLoopOpenC = lineSeparator + "        for ( ";
    protected final String underscorePrefixA = " _";
    protected final String forInSeparatorB = " : ";
    protected final String forBodyOpenA = " ) {";
    protected final String indentFiveA = lineSeparator + "     ";
    protected final String dotA = ".";
    protected final String connectOpenA = ".connect( _";
    protected final String dotB = ".";
    protected final String forBodyCloseA = " );" + lineSeparator + "        }";
    protected final String indentFourF2 = lineSeparator + "    ";
    protected final String dotC = ".";
    protected final String connectOpenB = ".connect( ";
    protected final String dotD = ".";
    protected final String connectCloseA = " );";
    protected final String indentFourG2 = lineSeparator + "    ";
    protected final String mapOpen = ".map( ";
    protected final String dotE = ".";
    protected final String mapClose = " );";
    /**
     * This comment text is written into the generated source as shown.
     */
    protected final String notGeneratedComment = lineSeparator + "    // not generated!";
    protected final String newlineAp = lineSeparator;
    protected final String indentLineM = lineSeparator + "  ";
    /**
     * commaM is "L, " and animationSettingsEnd is "L);", so both arguments become long literals.
     * For example, "1" and "2" give "new AgentAnimationSettings(1L, 2L);".
     */
    protected final String animationSettingsFieldStart = lineSeparator + "  private static final AgentAnimationSettings _";
    protected final String animationSettingsAssign = "_animationSettings_xjal = new AgentAnimationSettings(";
    protected final String commaM = "L, ";
    protected final String animationSettingsEnd = "L);";
    protected final String publicPrefixD = lineSeparator + "  public ";
    protected final String spaceAo = " ";
    protected final String semicolonH = ";";
    protected final String getNameOfMethodStart = lineSeparator + lineSeparator + "  public String getNameOf( Agent ao ) {";
    /**
     * The comparison uses == on references, so it matches only the identical agent instance.
     */
    protected final String getNameOfIfStart = lineSeparator + "    if ( ao == ";
	
	/**
	 * Joined as ifAgentEqualsPrefix + ref + nameReturnClose + text + quoteSemicolon, this gives
	 * `if ( ao == ref ) return "text";`. The text goes between quotes as is, so a quote or
	 * backslash in it would break the literal.
	 */
	protected final String nameReturnClose = " ) return \"";
	protected final String quoteSemicolon = "\";";
	
	// getNameOf(Agent ao) override
	protected final String agentOverrideHeader = lineSeparator +
		 "    return super.getNameOf( ao );" + lineSeparator +
         "  }" + lineSeparator +
         lineSeparator +
		 "  public AgentAnimationSettings getAnimationSettingsOf( Agent ao ) {";
	/**
	 * agentOverrideHeader ends getNameOf with its fall-back to super and opens
	 * getAnimationSettingsOf. All name branches must come before it and all settings branches
	 * after it.
	 */
	protected final String ifAgentEqualsPrefix = lineSeparator +
		 "    if ( ao == ";
	/**
	 * With ref and name, this gives `if ( ao == ref ) return _name_animationSettings_xjal;`, so
	 * name must match the generated settings field.
	 */
	protected final String returnAnimationPrefix = " ) return _";
	protected final String animationSettingsSuffix = "_animationSettings_xjal;";
	/**
	 * Ends getAnimationSettingsOf, handing any agent with no matching branch to super.
	 */
	protected final String superAnimationSettingsMethod = lineSeparator +
		 "    return super.getAnimationSettingsOf( ao );" + lineSeparator +
         "  }" + lineSeparator;
	
	// For nested agent classes
	protected final String innerClassDeclarationStart = lineSeparator +
		 "  public class ";
	/**
	 * Joined as innerClassDeclarationStart + X + extendsKeyword2 + Base + openAngle + T +
	 * closeAngleBlockOpen, this gives `public class X extends Base<T> {`.
	 */
	protected final String extendsKeyword2 = " extends ";
	protected final String openAngle = "<";
	protected final String closeAngleBlockOpen = "> {";
	
	protected final String indentFour5 = lineSeparator +
		 "    ";
	
	/**
	 * The nested class constructor takes only the owner and hands it to super. The class name is
	 * written before this piece.
	 */
	protected final String ownerConstructorBody = "( Agent owner ) {" + lineSeparator +
	     "      super( owner );" + lineSeparator +
	     "    }" + lineSeparator;
	
	protected final String indentFourAlt = lineSeparator +
		 "    ";
	protected final String publicMethodStart = lineSeparator +
		 "    public ";
	/**
	 * Gives `public T instantiateAgent( int index ) { return instantiate_X_xjal( index ); }`. X
	 * must match the name used with instantiatePrefix, or the generated call won't resolve.
	 */
	protected final String instantiateAgentSignature = " instantiateAgent( int index ) {" + lineSeparator + 
		 "    \treturn instantiate_";
	
	protected final String instantiateCallTail = "_xjal( index );" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentBlock2 = lineSeparator +
		 "    ";
	protected final String callSetupParametersStart = lineSeparator +
		 "    public void callSetupParameters( ";
	/**
	 * Forwards to setupParameters_X_xjal, so X must match the name written after
	 * setupParamsPrivateStart.
	 */
	protected final String setupParametersBody = " agent, int index, TableInput tableInput ) {" + lineSeparator +
		 "      setupParameters_";
	
	protected final String setupParametersTail = "_xjal( agent, index, tableInput );" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentBlockAlt = lineSeparator +
		 "    ";
	protected final String callCreateStart = lineSeparator +
		 "    public void callCreate( ";
	protected final String doBeforeCreateParams = " agent, int index, TableInput tableInput ) {" + lineSeparator +
		 "      doBeforeCreate_";
	
	/**
	 * agent.create() is written after the doBeforeCreate_X_xjal call, so anything that method sets
	 * (speed, size, location) is in place before create runs. closingBlock then ends the method.
	 */
	protected final String createCallBody = "_xjal( agent, index, tableInput );" + lineSeparator +
		 "      agent.create();";
	
	protected final String closingBlock = lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String indentSpace = lineSeparator +
		 "    ";
	protected final String presentationEnabledMethod = lineSeparator +
		 "    public boolean isPresentationEnabled() {" + lineSeparator +
		 "      return ";
	
	protected final String presentationEnabledTail = ";" + lineSeparator +
		 "    }" + lineSeparator;
	
	protected final String publicMethodPrefixAlt = lineSeparator + lineSeparator +
		 "    public ";
	
	protected final String spaceChar2 = " ";
	/**
	 * Joined as publicMethodPrefixAlt + T + spaceChar2 + n + getterReturnStart + a + underscore +
	 * b + unitsCallTail, this gives `public T n() { return _a_b_xjal(); }`.
	 */
	protected final String getterReturnStart = "() {" + lineSeparator +
		 "      return _";
	
	protected final String underscore = "_";
	protected final String unitsCallTail = "_xjal();" + lineSeparator +
		 "    }";
	
	/**
	 * The custom text goes inside a quoted annotation value, then `public Type name = new Type(
	 * this );` follows.
	 */
	protected final String customProposalAnnotation2 = lineSeparator +
		 "  @MireMexCustomProposalType(value = MireMexCustomProposalType.Label.POPULATION, customText = \"";
	
	protected final String annotationEndPublic = "\")" + lineSeparator +
		 "  public ";
	
	protected final String spaceCharAlt = " ";
	protected final String assignNew = " = new ";
	protected final String thisArgTail = "( this );";

	protected final String aolistNameOfHeader = lineSeparator + 
		 lineSeparator +
         "  public String getNameOf( AgentList<?> aolist ) {";
    
    /**
     * This is the same pattern as the agent branches, but for AgentList: name branches, then a
     * fall-back to super.getNameOf, then the settings branches.
     */
    protected final String ifListEqualsPrefix = lineSeparator +
    	 "    if( aolist == ";
    
    protected final String listReturnPrefix = " ) return \"";
    protected final String semicolonQuote = "\";";
    
    /**
     * This piece ends the list getNameOf and opens getAnimationSettingsOf. Its ordering rule is
     * the same as for agentOverrideHeader.
     */
    protected final String superListNameAndSettings = lineSeparator +
    	 "    return super.getNameOf( aolist );" + lineSeparator +
         "  }" + lineSeparator +
         "  " + lineSeparator +
         "  public AgentAnimationSettings getAnimationSettingsOf( AgentList<?> aolist ) {";
    
    protected final String ifListEqualsPrefixAlt = lineSeparator +
    	 "    if( aolist == ";
    
    protected final String listReturnUnderscore = " ) return _";
    protected final String listSettingsSuffix = "_animationSettings_xjal;";
    
    protected final String superListSettings = lineSeparator +
    	 "    return super.getAnimationSettingsOf( aolist );" + lineSeparator +
         "  }" + lineSeparator;

	protected final String javadocPositionStart = lineSeparator +
		 "  /**" + lineSeparator +
		 "   * Returns the agent element at the specified position in ";
	
	protected final String javadocPopulationEnd = lineSeparator +
		"   * population." + lineSeparator + 
		"   * @see com.miremex.engine.AgentList#get(int)" + lineSeparator + 
		"   * @since 7.3.7" + lineSeparator + 
		"   */" + lineSeparator + 
		"  public ";
	
	protected final String spaceCharThree = " ";
	/**
	 * Gives `public T name(int index) { return list.get( index ); }`.
	 */
	protected final String getIndexedSignature = "(int index) {" + lineSeparator +
		 "    return ";
	
	protected final String getIndexedTail = ".get( index );" + lineSeparator +
		 "  }" + lineSeparator +
		 lineSeparator +
		 "  /**" + lineSeparator +
		 "   * ";
	
	protected final String javadocReturnBr = "<br>" + lineSeparator + 
		 "   * @return ";
	protected final String publicJavadocEnd = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public ";
	
	protected final String addPrefix = " add_";
	/**
	 * index is read before the new agent exists. For a list of three agents it is 3, the position
	 * the agent takes once appended.
	 */
	protected final String addBodyStart = "() {" + lineSeparator + 
		 "    int index = ";
	
	protected final String sizeAndIndentation = ".size();" + lineSeparator + 
		 "    ";
	
	
	protected final String resultInstantiateStart = " _result_xjal = instantiate_";
	protected final String instantiateIndexSuffix = "_xjal( index );";
	
	protected final String indentSpaceTwo = lineSeparator + 
		 "    ";
	
	protected final String callSetupParamsTail = ".callSetupParameters( _result_xjal, index );";	
	
	protected final String indentSpaceThree = lineSeparator + 
		 "    ";
	/**
	 * The emitted order is instantiate, then callSetupParameters, then callCreate, then start.
	 * Parameters are therefore set before create runs, and create runs before start.
	 */
	protected final String callCreateTailStart = ".callCreate( _result_xjal, index );" + lineSeparator + 
		 "    _result_xjal.start();" + lineSeparator + 
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;

	protected final String javadocStart5 = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	
	protected final String brJavadocStart = "<br>" + lineSeparator + 
		 "   * ";
	protected final String brJavadocStartAlt = "<br>" + lineSeparator + 
		 "   * ";

	protected final String javadocParamStart = lineSeparator + 
		 "   * @param ";
	protected final String javadocReturnStart = lineSeparator + 
		 "   * @return ";
	protected final String publicJavadocEndAlt = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public ";
	protected final String addPrefixAlt = " add_";
	protected final String openParen = "(";
	protected final String comma = ",";
	
	protected final String spaceCharFour = " ";
	protected final String spaceCharFive = " ";
	
	protected final String addBodyParenEnd = " ) {" + lineSeparator + 
		 "    int index = ";
	
	protected final String sizeIndentationAlt = ".size();" + lineSeparator + 
		 "    ";
	
	protected final String resultInstantiateStartAlt = " _result_xjal = instantiate_";
	protected final String instantiateCommentTail = "_xjal( index );" + lineSeparator + 
		 "    // ";
	
	/**
	 * The parameter-taking add_ variant assigns each argument directly as `_result_xjal.p =
	 * value;` and does not read a table.
	 */
	protected final String markParametersCall = lineSeparator + 
		 "    _result_xjal.markParametersAreSet();";
	
	protected final String resultFieldAssign = lineSeparator + 
		 "    _result_xjal.";
	protected final String equalsSign = " = ";
	protected final String semicolonChar = ";";
	protected final String commentIndent = lineSeparator + 
		 "    // ";
	protected final String indentSpaceFour = lineSeparator + 
		 "    ";
	protected final String callCreateTailStartAlt = ".callCreate( _result_xjal, index );" + lineSeparator + 
		 "    _result_xjal.start();" + lineSeparator + 
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;
	

	protected final String javadocStartAlt = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	
	protected final String brJavadocStartThree = "<br>" + lineSeparator + 
		 "   * ";
	protected final String javadocParamObject = lineSeparator + 
		 "   * @param object ";
	protected final String javadocReturnStartAlt = lineSeparator + 
		 "   * @return ";
	protected final String removeJavadocEnd = lineSeparator + 
		 "   */" + lineSeparator + 
		 "  public boolean remove_";
	protected final String openParenSpace2 = "( ";
	protected final String removeParamEnd = " object ) {" + lineSeparator + 
		 "    if( ! ";
	
	/**
	 * If _remove fails, the method returns false and leaves the agent untouched. Only on success
	 * is the agent taken out of the flowchart and marked destroyed.
	 */
	protected final String removeBody = "._remove( object ) ) {" + lineSeparator + 
		 "      return false;" + lineSeparator + 
		 "    }" + lineSeparator + 
		 "    object.removeFromFlowchart();" + lineSeparator + 
		 "    object.setDestroyed();" + lineSeparator + 
		 "    return true;" + lineSeparator + 
		 "  }";
	protected final String newLineAlt = lineSeparator;
				
	protected final String javadocStartThree = lineSeparator + 
		 "  /**" + lineSeparator + 
		 "   * ";
	protected final String brItalicStart = "<br>" + lineSeparator + 
		 "   * <i>";
	protected final String italicEndProtected = "</i>" + lineSeparator + 
		 "   */" + lineSeparator + 
		 "  protected ";
	
	protected final String instantiatePrefix = " instantiate_";
	protected final String instantiateSuffixParen = "_xjal(";
	protected final String finalIndexParam = " final int index ";
	protected final String instantiateBodyStart = ") {" + lineSeparator + 
		 "    ";
	
	protected final String resultNewStart = " _result_xjal = new ";
	/**
	 * Gives `new X( getEngine(), this, null )` when nullLiteral2 is used as the third argument.
	 */
	protected final String engineArgs = "( getEngine(), this, ";
	protected final String nullLiteral2 = "null";
	protected final String closeParen4 = " )";
	protected final String openBrace = " {";
	protected final String overrideAnnotation11 = lineSeparator + 
		 "      @Override";
	
	protected final String indentSix8 = lineSeparator + 
		 "      ";
	
	/**
	 * The generated anonymous subclass overrides isLoggingToDB to return false for every logging
	 * type.
	 */
	protected final String loggingMethod = lineSeparator + 
		 "      public boolean isLoggingToDB(LoggingType loggingType) {" + lineSeparator + 
		 "        return false;" + lineSeparator + 	
		 "      }" + lineSeparator;
	
	protected final String commentSix = lineSeparator + 
		 "      // ";
	protected final String lineSeparatorThree = lineSeparator;
	protected final String lineSeparatorFour = lineSeparator;
	
	protected final String spaceCharSix = " ";
	protected final String commentSixAlt = lineSeparator + 
		 "      // ";
	protected final String overridePublic = lineSeparator + 
		 "      @Override" + lineSeparator + 
		 "      public ";
	protected final String spaceCharSeven = " ";
	protected final String openParenSpaceAlt = "( ";
	
	protected final String paramEndBlock = " ) {" + lineSeparator + 
		 "        ";
	
	protected final String returnKeyword = "return ";
	protected final String underscoreTwo = "_";
	protected final String underscoreThree = "_";
	/**
	 * Joined as returnKeyword + a + underscoreTwo + b + xjalThisCall + ", " + indexWord +
	 * closeMethodBlock, this gives `return a_b_xjal( this, index );`.
	 */
	protected final String xjalThisCall = "_xjal( this";
	protected final String indexWord = "index";
	protected final String closeMethodBlock = " );" + lineSeparator + 
		 "      }";
			
	protected final String lineSeparatorFive = lineSeparator;

	protected final String indentSixAlt = lineSeparator + 
		 "      ";
	protected final String  publicPrefixThree = lineSeparator + 
		 "      public ";
	protected final String getUnitsForCodeOfPrefix = " getUnitsForCodeOf_";
	protected final String unitsReturnBody2 = "() {" + lineSeparator + 
		 "        return ";
	
	protected final String unitsReturnTail = ";" + lineSeparator + 
		 "      }";
				
	protected final String tabClose = lineSeparator + 
		 "\t}";
	
	protected final String semicolonCharTwo = ";";
	protected final String unregisterCall = lineSeparator +  
		 lineSeparator + "    // unregister in Engine continuous part" + lineSeparator + 
		 "    getEngine().unregisterAgentWithEquations( _result_xjal );";

	protected final String indentFourThree = lineSeparator +  
		 "    ";
	protected final String indentFourFour = lineSeparator +  
		 "    ";
	
	/**
	 * When `list._add( _result_xjal );` is emitted, it comes before the return, so the agent is in
	 * the list when instantiate returns.
	 */
	protected final String addToCall = "._add( _result_xjal );" + lineSeparator;
	
	protected final String returnResultBlock = lineSeparator +  
		 "    return _result_xjal;" + lineSeparator + 
		 "  }" + lineSeparator;

	protected final String javadocStartFour = lineSeparator +  
		 "  /**" + lineSeparator +
		 "   * ";

	protected final String brJavadocStartFour = "<br>" + lineSeparator +  
		 "   * ";

	/**
	 * Gives `private void setupParameters_X_xjal( final T self, final int index, TableInput _t )
	 * {`.
	 */
	protected final String setupParamsPrivateStart = lineSeparator +  
		 "   */" + lineSeparator +
		 "  private void setupParameters_";
	protected final String xjalParamsStart = "_xjal( final ";
	protected final String spaceCharEight = " ";
	protected final String finalIndexParamTail = ", final int index";
	protected final String tableInputParamEnd = ", TableInput _t ) {";
	protected final String indentFourFive = lineSeparator +  
		 "    ";
	
	protected final String spaceCharNine = " ";
	protected final String equalsSignTwo = " = ";
	protected final String semicolonCharThree = ";";
	/**
	 * For each parameter, a non-null _t gives `self.p = _t.getValue( "p", Type.class );`. A null
	 * _t gives `self.p = self._p_DefaultValue_xjal();`. The quoted key must match the table
	 * column.
	 */
	protected final String ifTNotNull = lineSeparator +  
		 "    if (_t != null) {";
	protected final String indentSixThree = lineSeparator +  
		 "      ";
	protected final String getValueOpen = " = _t.getValue( \"";
	protected final String classOpen = "\", ";
	protected final String elseDefault = ".class );" + lineSeparator +  
		 "    } else {";
		
	protected final String indentFourSix = lineSeparator +  
		 "    ";
	protected final String equalsSignThree = " = ";
	protected final String underscoreDot = "._";
	protected final String defaultValueSuffix = "_DefaultValue_xjal();";
	protected final String closeBrace2 = lineSeparator +  
		 "    }";
	protected final String closeBlockJavadoc = lineSeparator +  
		 "  }" + lineSeparator +
		 lineSeparator + 
		 "  /**" + lineSeparator +
		 "   * ";
	
	protected final String brJavadocStartFive = "<br>" + lineSeparator +  
		 "   * ";
	protected final String indentTwo = lineSeparator +   
		 "  ";
	protected final String doBeforeCreatePrivate = lineSeparator +   
		 "  private void doBeforeCreate_";
	
	protected final String xjalParamsStartTwo = "_xjal( ";
	protected final String selfParam = " self";
	protected final String finalIndexParamTwo = ", final int index";
	protected final String tableInputParamEndTwo = ", TableInput _t ) {";
	
	protected final String setSpeedBody = lineSeparator +  
		 "    if (_t != null) {" + lineSeparator +  
		 "        self.setSpeed( _t.getValue( \"";
	
	protected final String speedDefault = "\", double.class ) );" + lineSeparator +   
		 "    } else {";
	
	/**
	 * Each size or speed value is first stored in a local and then passed to its setter along with
	 * the units. For example, `double _initial_speed = e;` is followed by
	 * `self.setSpeed(_initial_speed, u);`.
	 */
	protected final String initialSpeedVar = lineSeparator +  
		 "\tdouble _initial_speed = "; 
	
	protected final String lineSeparatorSix = lineSeparator;
	protected final String spaceCharTen = " ";
	/**
	 * The ';' starts a new line, so the statement still compiles when the inserted expression ends
	 * with a // line comment.
	 */
	protected final String setSpeedTail = lineSeparator +  
		 ";" + lineSeparator +  
		 "\tself.setSpeed(_initial_speed, ";
	
	protected final String closeParenSemicolon3 = ");";
	protected final String lengthVar = lineSeparator +  
		 "\tdouble _length = ";
	
	protected final String lineSeparatorSeven = lineSeparator;
	protected final String spaceCharEleven = " ";
	protected final String setLengthTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setLength(_length, ";
	
	protected final String closeParenSemicolonTwo = ");";
	protected final String widthVar = lineSeparator +  
		 "\tdouble _width = ";
	
	protected final String lineSeparatorEight = lineSeparator;
	protected final String spaceCharTwelve = " ";
	protected final String setWidthTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setWidth(_width, ";
	
	protected final String closeParenSemicolonThree = ");";
	protected final String heightVar = lineSeparator +   
		 "\tdouble _height = ";
	
	protected final String lineSeparatorNine = lineSeparator;
	protected final String spaceCharThirteen = " ";
	protected final String setHeightTail = lineSeparator +   
		 ";" + lineSeparator +  
		 "\tself.setHeight(_height, ";
	
	protected final String closeParenSemicolonFour = ");";
	protected final String closeBlockIndentTwo = lineSeparator +  
		 "    }";
	
	/**
	 * self.setEnvironment( this ) is written before the location code, so positions are set on an
	 * agent that already has its environment.
	 */
	protected final String setEnvironmentBody = lineSeparator +   
		 "    self.setEnvironment( this );";
	
	protected final String ifTNotNullTwo = lineSeparator +   
		 "    if (_t != null) {";
	
	/**
	 * Gives `self.setLocationRandomInside( getGISMap().searchFirst(_t.getValue( "col",
	 * String.class )) );`.
	 */
	protected final String setLocationRandomBody = lineSeparator +   
		 "      self.setLocationRandomInside( getGISMap().searchFirst(_t.getValue( \"";
	protected final String stringClassEnd = "\", String.class )) );";
	protected final String setLatLonIndent = lineSeparator +  
		 "      self.setLatLon( ";
	protected final String getValueOpenTwo = "_t.getValue( \"";
	protected final String doubleClassEnd = "\", double.class )";
	/**
	 * Each coordinate argument is either a getValue read or the literal 0.
	 */
	protected final String zeroLiteral = "0";
	
	protected final String commaSpace2 = ", ";
	
	protected final String getValueOpenThree = "_t.getValue( \"";
	protected final String doubleClassEndTwo = "\", double.class )";
	protected final String zeroLiteralTwo = "0";
			
	protected final String closeParenSemi2 = " );";
	protected final String setXYZIndent = lineSeparator +  
		 "      self.setXYZ( ";
	
	protected final String getValueOpenFour = "_t.getValue( \"";
	protected final String doubleClassEndThree = "\", double.class )";
	protected final String zeroLiteralThree = "0";
	
	protected final String commaSpaceTwo = ", ";
	
	protected final String getValueOpenFive = "_t.getValue( \"";
	protected final String doubleClassEndFour = "\", double.class )";
	protected final String zeroLiteralFour = "0";
	protected final String commaSpaceThree = ", ";
	
	protected final String getValueOpenSix = "_t.getValue( \"";
	protected final String doubleClassEndFive = "\", double.class )";
	protected final String zeroLiteralFive = "0";
	protected final String closeParenSemiTwo = " );";
	protected final String elseBlockStart = lineSeparator +  
		 "    } else {";
	
	protected final String setLatLonIndentTwo = lineSeparator +  
		 "    self.setLatLon( ";
	protected final String commaSpaceFour = ", ";
	protected final String closeParenSemiThree = " );";
	protected final String setXYZIndentTwo = lineSeparator +  
		 "    self.setXYZ( ";
	protected final String commaSpaceFive = ", ";
	protected final String commaSpaceSix = ", ";
	protected final String closeParenSemiFour = " );";
	protected final String setRotationIndent = lineSeparator +  
		 "    self.setRotation( ";
	protected final String closeParenSemiFive = " );";
	/**
	 * The coordinates go into _x_xjal, _y_xjal and _z_xjal before a single setXYZ call. Each
	 * closing ';' again starts a new line.
	 */
	protected final String xVarDecl = lineSeparator +   
		 "    double _x_xjal = ";
	protected final String lineSeparatorTen = lineSeparator;
	protected final String spaceCharFourteen = " ";
	
	protected final String yVarDecl = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _y_xjal = ";
	protected final String lineSeparatorEleven = lineSeparator;
	protected final String spaceCharFifteen = " ";
	
	protected final String zVarDecl = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _z_xjal = ";
	protected final String lineSeparatorTwelve = lineSeparator;
	protected final String spaceCharSixteen = " ";
	
	protected final String setXYZCall = lineSeparator +  
		 ";" + lineSeparator +
		 "    self.setXYZ( _x_xjal, _y_xjal, _z_xjal );";
	protected final String xVarDeclTwo = lineSeparator +  
		 "    double _x_xjal = ";
	protected final String lineSeparatorThirteen = lineSeparator;
	protected final String spaceCharSeventeen = " ";
	protected final String yVarDeclTwo = lineSeparator +  
		 ";" + lineSeparator +
		 "    double _y_xjal = ";
	protected final String lineSeparatorFourteen = lineSeparator;
	protected final String spaceCharEighteen = " ";
	protected final String setXYCall = lineSeparator +  
		 ";" + lineSeparator +
		 "    self.setXY( _x_xjal, _y_xjal );";
	protected final String nodeVarDecl = lineSeparator +  
		 "\tINode node_xjal = ";
	protected final String lineSeparatorFifteen = lineSeparator;
	protected final String spaceCharNineteen = " ";
	protected final String setLocationNodeCall = lineSeparator + 
		";" + lineSeparator +  
		 "\tself.setLocationRandomInside( node_xjal );";
	protected final String stringVarDecl = lineSeparator +  
		 "\tString _value = ";
	protected final String lineSeparatorSixteen = lineSeparator;
	protected final String spaceCharTwenty = " ";
	protected final String setLocationSearchCall = lineSeparator + 
		";" + lineSeparator +  
		 "\tself.setLocationRandomInside( getGISMap().searchFirst( _value ) );";
	protected final String closeBraceIndent = lineSeparator + 
		"    }";
	/**
	 * _y_xjal is declared before _x_xjal, and setCell takes y first.
	 */
	protected final String yIntVarDecl = lineSeparator +  
		 "    int _y_xjal = ";
	protected final String lineSeparatorSeventeen = lineSeparator;
	protected final String spaceCharTwentyOne = " ";
	protected final String xIntVarDecl = lineSeparator +  
		 ";" + lineSeparator + 
		 "    int _x_xjal = ";
	protected final String lineSeparatorEighteen = lineSeparator;
	protected final String spaceCharTwentyTwo = " ";
	protected final String setCellCall = lineSeparator +  
		 ";" + lineSeparator +  
		 "    self.setCell( _y_xjal, _x_xjal );";
	protected final String routeProviderVarDecl = lineSeparator +  
		 "\tIRouteProvider _v1_xjal = ";
	protected final String lineSeparatorNineteen = lineSeparator;
	protected final String spaceCharTwentyThree = " ";
	protected final String setRouteProviderCall = ";" + lineSeparator +  
		 "\tself.setRouteProvider( _v1_xjal );";
		 
	/**
	 * Written into the generated code as a comment line that heads the port connection statements.
	 */
	protected final String portConnectionsComment = lineSeparator +  
		 lineSeparator +  
		 "    // Port connections";
	protected final String commentIndentTwo = lineSeparator +  
		 "    // ";
  protected final String colonText = ":";
  protected final String loopedNotGeneratedComment = " looped. Not generated.";

  protected final String lineCommentIndent = lineSeparator + "    // ";
  protected final String colonSuffix = ":";

  protected final String loopedNotGeneratedSuffix = " looped. Not generated.";

  protected final String closeBraceIndent2 = lineSeparator + "  }";
  protected final String lineBreak = lineSeparator;

  protected final String privateMemberIndent = lineSeparator + "  private ";
  protected final String underscorePrefixSpace = " _";
  protected final String underscoreText = "_";

  protected final String xjalFinalParamStart = "_xjal( final ";
  protected final String spaceSeparator = " ";
  protected final String indexParamDecl2 = "int index";
  protected final String paramCloseBlockText = " ) {";

  protected final String indentFourSpaces2 = lineSeparator + "    ";

  protected final String blankSpace = " ";
  protected final String assignmentOperator = " = ";

  protected final String semicolonText = ";";
  protected final String closeBraceLine = lineSeparator + "  }";

  protected final String javadocOpenBlock = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocClosePrivateField = "</i>" + lineSeparator + "   */" + lineSeparator + "  private ";

  protected final String underscoreSpaceLead = " _";
  protected final String underscoreOnly = "_";

  protected final String xjalConstructorOpen = "_xjal() {";
  protected final String countInitLine = lineSeparator + "    int _cnt = 0;";

  protected final String indentLine = lineSeparator + "    ";
  protected final String valueInitLine = " _value = 0;";

  protected final String indentBlock = lineSeparator + "    ";
  /**
   * Starting from positive infinity makes the first matching item always become the minimum. With
   * no matching items the generated method returns positive infinity.
   */
  protected final String minInitLine = " _min = Double.POSITIVE_INFINITY;";

  protected final String indentStatement = lineSeparator + "    ";

  /**
   * This mirrors the minimum: negative infinity is replaced by the first matching item, and is
   * returned when no item matches.
   */
  protected final String maxInitLine = " _max = Double.NEGATIVE_INFINITY;";

  protected final String forEachLoopStart = lineSeparator + "    for ( ";
  /**
   * Generated conditions and value expressions refer to the current element as "item", so inserted
   * code must use that name.
   */
  protected final String forEachItemSeparator = " item : ";
  protected final String forEachLoopOpen = " ) {";

  protected final String booleanTempDecl = lineSeparator + "      boolean _t = ";

  protected final String lineTerminator = lineSeparator;

  protected final String spaceChar = " ";
  /**
   * The semicolon goes on its own line after the inserted expression, so an expression ending in a
   * // comment cannot swallow it.
   */
  protected final String throwIfCondition = lineSeparator + ";" + lineSeparator + "      if ( _t ) {";
  /**
   * The message is placed inside a Java string literal, so inserted text must already be escaped
   * for quotes, backslashes and line breaks.
   */
  protected final String throwRuntimeStart = lineSeparator + "        throw new RuntimeException( \"";
  protected final String throwRuntimeEnd = "\" );";

  protected final String valueIncrementLine = lineSeparator + "        _value++;";
  protected final String countIncrementLine = lineSeparator + "        _cnt++;";

  protected final String valueAddLine = lineSeparator + "        _value += ";
  protected final String newlineEnd = lineSeparator;

  protected final String spaceAfter = " ";
  /**
   * The semicolon is put on a new line for the same reason as in throwIfCondition.
   */
  protected final String statementEndLine = lineSeparator + ";";
  /**
   * This declares a local _value inside the loop, so the min and max templates cannot share a
   * method with valueInitLine. Java does not allow a nested local to redeclare one from an
   * enclosing scope.
   */
  protected final String doubleValueDeclLine = lineSeparator + "        double _value = ";

  protected final String newlineBeforeMin = lineSeparator;
  protected final String spaceBeforeMin = " ";

  /**
   * As with the boolean test, the semicolon starts a new line so a trailing // comment in the
   * inserted expression cannot hide it.
   */
  protected final String minUpdateBlock = lineSeparator + ";" + lineSeparator +
                                          "        if ( _value < _min ) {" + lineSeparator +
                                          "          _min = _value;" + lineSeparator +
                                          "        }";

  /**
   * The same rule holds here as in doubleValueDeclLine: no enclosing local named _value may exist
   * in the generated method.
   */
  protected final String doubleValueDeclPrefix = lineSeparator + "        double _value = ";

  protected final String newlineBeforeMax = lineSeparator;
  protected final String spaceBeforeMaxBlock = " ";

  protected final String maxUpdateBlock = lineSeparator + ";" + lineSeparator +
                                          "        if ( _value > _max ) {" + lineSeparator +
                                          "          _max = _value;" + lineSeparator +
                                          "        }";

  /**
   * This closes the "if ( _t )" block; returnStatementAfterLoop then closes the for loop before
   * the return.
   */
  protected final String statsCloseBlock = lineSeparator + "      }";

  protected final String returnStatementAfterLoop = lineSeparator + "    }" + lineSeparator + "    return ";

  protected final String valueVariableName = "_value";

  protected final String minVariableName = "_min";

  protected final String maxVariableName = "_max";

  /**
   * The _cnt guard avoids dividing by zero, so an empty or fully filtered collection yields 0. For
   * example, _value 10 over _cnt 4 gives 2.5 when _value is declared double.
   */
  protected final String meanExpression = "_cnt > 0 ? _value / _cnt : 0";

  protected final String statementCloseBlock = ";" + lineSeparator + "  }";

  protected final String lineSeparatorTail = lineSeparator;
  protected final String lineCommentStart3 = lineSeparator + "  // ";

  protected final String newlineBeforeMember = lineSeparator;
  protected final String spaceBeforeStatic = " ";
  protected final String staticKeyword2 = "static ";

  protected final String newlineBeforeVoid = lineSeparator;
  protected final String spaceBeforeVoid = " ";

  protected final String newlineBeforeMethod = lineSeparator;
  protected final String voidKeyword = "void";
  protected final String spaceBeforeParams = " ";
  protected final String openParenSpace5 = "( ";
  protected final String closeParenBraceOpen = " ) { ";
  protected final String newlineBeforeBody = lineSeparator;
  protected final String newlineAfterBody = lineSeparator;
  protected final String spaceAfterBody = " ";
  protected final String methodCloseLine = lineSeparator + "  }";

  protected final String lineCommentMember = lineSeparator + "  // ";

  protected final String newlineBeforeField = lineSeparator;
  protected final String fieldIndent = lineSeparator + "  ";

  /**
   * With a table name of f these pieces produce "private final static double[] _f_Arguments_xjal =
   * _f_Arguments_xjal();". The field and the method can share a name because Java keeps fields and
   * methods in separate namespaces.
   */
  protected final String privateStaticDoubleArrayDecl = lineSeparator + "  private final static double[] _";
  protected final String argumentsArrayAssignStart = "_Arguments_xjal = _";
  protected final String argumentsArrayCall = "_Arguments_xjal();";

  protected final String fieldIndentTwo = lineSeparator + "  ";
  protected final String privateStaticDoubleArrayDeclB = lineSeparator + "  private final static double[] _";

  /**
   * Points are joined with commaSeparator inside this literal. An empty point list still yields a
   * valid empty array, "new double[] {  }".
   */
  protected final String argumentsArrayMethodOpen = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";

  protected final String commaSeparator = ", ";

  protected final String arrayInitializerClose = " };" + lineSeparator + "  }";

  protected final String indentMethodLine = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclC = lineSeparator + "  private final static double[] _";
  protected final String valuesArrayAssignStart = "_Values_xjal = _";
  protected final String valuesArrayCall = "_Values_xjal();";

  protected final String indentValueLine = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclD = lineSeparator + "  private final static double[] _";
  protected final String valuesArrayMethodOpen = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";

  protected final String commaSeparatorValues = ", ";
  protected final String valuesArrayClose = " };" + lineSeparator + "  }";

  protected final String javadocBlockStart = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocBlockEnd = lineSeparator + "   */" + lineSeparator + "  ";

  protected final String spaceBeforeFactory = " ";
  protected final String staticKeywordFactory = "static ";

  protected final String tableFunctionFinalDecl = "final TableFunction ";
  protected final String tableFunctionInitStart = " = new TableFunction( _";
  protected final String tableFunctionArgsRef = "_Arguments_xjal, _";
  protected final String tableFunctionValuesRef = "_Values_xjal, ";
  protected final String tableFunctionIndent = lineSeparator + "       ";
  protected final String tableFunctionComma = ", ";

  protected final String tableFunctionCommaTwo = ", ";
  protected final String commaOnly = ",";

  protected final String tableFunctionIndentTwo = lineSeparator + "       ";
  protected final String tableFunctionInitEnd = " );";

  protected final String tableFunctionTypeName = "TableFunction ";
  protected final String semicolonOnly = ";";

  protected final String indentBeforeTableFunction = lineSeparator + "  ";
  protected final String indentBeforeFunctionDecl = lineSeparator + "  ";

  protected final String spaceBeforeFinalDouble = " ";
  protected final String staticKeywordDouble = "static ";
  protected final String finalDoubleDecl = "final double ";
  protected final String doubleParamReturn = "( double x ) { return ";
  protected final String getXBody = ".get( x ); }";

  protected final String lineCommentDouble = lineSeparator + "  // ";

  protected final String indentBeforeDoubleDecl = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclE = lineSeparator + "  private final static double[] _";
  protected final String argumentsAssignStartE = "_Arguments_xjal = _";
  protected final String argumentsCallE = "_Arguments_xjal();";

  protected final String indentE = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclF = lineSeparator + "  private final static double[] _";
  protected final String argumentsMethodOpenF = "_Arguments_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorF = ", ";
  protected final String arrayCloseF = " };" + lineSeparator + "  }";

  protected final String indentF = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclG = lineSeparator + "  private final static double[] _";
  protected final String valuesAssignStartG = "_Values_xjal = _";
  protected final String valuesCallG = "_Values_xjal();";

  protected final String indentG = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclH = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodOpenH = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorH = ", ";
  protected final String arrayCloseH = " };" + lineSeparator + "  }";

  protected final String indentH = lineSeparator + "  ";

  /**
   * The element type is inserted between the prefix and arrayDeclMiddle, so these value arrays are
   * not limited to double.
   */
  protected final String privateFinalStaticPrefix = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddle = "[] _";
  protected final String valuesAssignStartI = "_Values_xjal = _";
  protected final String valuesCallI = "_Values_xjal();";

  protected final String indentI = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixJ = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleJ = "[] _";
  protected final String valuesMethodOpenJ = "_Values_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayLiteralOpen = "[] { ";
  protected final String commaSeparatorJ = ", ";
  protected final String commaSeparatorK = ", ";
  protected final String arrayCloseJ = " };" + lineSeparator + "  }";

  /**
   * The generated instance initializer uses "if (true)" because Java rejects an initializer that
   * cannot complete normally. A bare throw would make the generated class fail to compile, instead
   * of failing when an instance is created.
   */
  protected final String undefinedOptionsErrorStart = lineSeparator + "  {" + lineSeparator +
                                                      "    if (true) throw new RuntimeException(\"ERROR in model: custom distribution ";
  protected final String undefinedOptionsErrorEnd = " has undefined options list and/or options\");" + lineSeparator + "  }";

  protected final String indentOptionsArguments = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixK = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleK = "[] _";
  protected final String argumentsAssignStartK = "_Arguments_xjal = _";
  protected final String argumentsCallK = "_Arguments_xjal();";

  protected final String indentK = lineSeparator + "  ";

  protected final String privateFinalStaticPrefixL = lineSeparator + "  private final static ";
  protected final String arrayDeclMiddleL = "[] _";
  protected final String argumentsMethodOpenL = "_Arguments_xjal() {" + lineSeparator + "    return new ";
  protected final String arrayLiteralOpenL = "[] { ";
  protected final String dotText = ".";
  protected final String commaSeparatorL = ", ";
  protected final String arrayCloseL = " };" + lineSeparator + "  }";

  protected final String indentL = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclM = lineSeparator + "  private final static double[] _";
  protected final String valuesAssignStartM = "_Values_xjal = _";
  protected final String valuesCallM = "_Values_xjal();";

  protected final String indentM = lineSeparator + "  ";

  protected final String privateStaticDoubleArrayDeclN = lineSeparator + "  private final static double[] _";
  protected final String valuesMethodOpenN = "_Values_xjal() {" + lineSeparator + "    return new double[] { ";
  protected final String commaSeparatorN = ", ";
  protected final String arrayCloseN = " };" + lineSeparator + "  }";

  protected final String javadocStartO = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEndO = lineSeparator + "   */";
  protected final String publicMemberPrefix = lineSeparator + "  public ";
  protected final String spaceAfterPublic = " ";
  protected final String newInstanceAssign = " = new ";
  protected final String openParenSpaceCtor = "( ";
  protected final String underscoreArgumentsFirst = "_";
  protected final String argumentsRefFirst = "_Arguments_xjal, _";
  protected final String valuesSuffix2 = "_Values_xjal";
  protected final String underscoreArgumentsSecond = "_";
  protected final String argumentsRefSecond = "_Arguments_xjal, _";
  protected final String valuesRefSecond = "_Values_xjal, ";
  protected final String underscoreValuesThird = "_";
  protected final String valuesSuffixThird = "_Values_xjal";
  protected final String closeParenSemicolon2 = " );";

  protected final String publicFieldPrefix = lineSeparator + "  public ";
  protected final String spaceAfterFieldType = " ";
  protected final String fieldDeclEnd = ";";
  protected final String newlineAfterField = lineSeparator;
  protected final String publicGetterPrefix = lineSeparator + "  public ";
  protected final String spaceBeforeGetterName = " ";
  protected final String getterReturnOpen = "() { return ";
  protected final String getterCallDot = ".";
  protected final String getterCallOpenParen = "(";
  protected final String getterCallClose = "); }";
  protected final String publicStaticPrefix = lineSeparator + "  public static ";
  protected final String spaceBeforeRandomGetterName = " ";
  /**
   * The static variant takes the random generator as a parameter, so the caller supplies rng for
   * each call.
   */
  protected final String randomGetterReturn = "( Random rng ) { return ";
  protected final String randomCallDot = ".";
  protected final String randomCallEnd = "( rng ); }";

  protected final String newlineBeforeDataSetComment = lineSeparator;
  protected final String lineCommentDataSet = lineSeparator + "  // ";

  protected final String javadocStartDataSet = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocLineDataSet = lineSeparator + "   * ";
  protected final String javadocEndDataSet = lineSeparator + "   */";

  protected final String indentDataSetArray = lineSeparator + "  ";
  protected final String publicDataSetArrayPrefix = lineSeparator + "  public DataSet[] _ds_";
  /**
   * The generated instance initializer sizes the _ds_ array by the inserted length and then fills
   * every slot in the loop that follows.
   */
  protected final String dataSetArrayInitStart = ";" + lineSeparator + "  {" + lineSeparator + "    _ds_";
  protected final String dataSetArrayNewStart = " = new DataSet[ ";

  protected final String dataSetArrayLoopStart = " ];" + lineSeparator + "    for (int _i = 0; _i < _ds_";
  /**
   * The loop counter is copied into the final _idx because the anonymous DataUpdater_xjal can only
   * capture effectively final locals. Each updater then keeps its own index into getData().
   */
  protected final String dataSetArrayLoopBody = ".length; _i++) {" + lineSeparator +
                                                "      final int _idx = _i;" + lineSeparator +
                                                "      _ds_";
  protected final String dataSetArrayElementNew = "[ _i ] = new DataSet( ";
  /**
   * _lastUpdateTime starts as NaN, and NaN compares unequal to everything, so the first update
   * always adds a point. Later calls at the same time() return early, giving at most one point per
   * time value.
   */
  protected final String dataSetArrayUpdaterBody = ", new DataUpdater_xjal() {" + lineSeparator +
                                                   "        double _lastUpdateTime = Double.NaN;" + lineSeparator +
                                                   "        @Override" + lineSeparator +
                                                   "        public void update( DataSet _d ) {" + lineSeparator +
                                                   "          if ( time() == _lastUpdateTime ) { return; }" + lineSeparator +
                                                   "          _d.add( time(), ";
  /**
   * The qualified ".this." reaches a member of the enclosing class from inside the anonymous
   * updater, where plain this refers to the updater itself.
   */
  protected final String outerThisRef = ".this.";
  protected final String getDataIndexedCall = ".getData()[ _idx ] );" + lineSeparator +
                                              "          _lastUpdateTime = time();" + lineSeparator +
                                              "        }";
  protected final String dataSetArrayClose = lineSeparator + "      } );" + lineSeparator + "    }" + lineSeparator + "  }";

  protected final String javadocStartSingleDataSet = lineSeparator + "  /**" + lineSeparator + "   * ";
  protected final String javadocEndSingleDataSet = lineSeparator + "   */";

  protected final String indentSingleDataSet = lineSeparator + "  ";
  protected final String publicDataSetPrefix = lineSeparator + "  public DataSet _ds_";
  protected final String dataSetNewAssign = " = new DataSet( ";
  protected final String dataSetUpdaterBodyX = ", new DataUpdater_xjal() {" + lineSeparator +
                                               "    double _lastUpdateTime = Double.NaN;" + lineSeparator +
                                               "    @Override" + lineSeparator +
                                               "    public void update( DataSet _d ) {" + lineSeparator +
                                               "      if ( time() == _lastUpdateTime ) { return; }" + lineSeparator +
                                               "      _d.add( time(), ";
  protected final String outerThisRefSingle = ".this.";
  protected final String dataSetAddClose = " );" + lineSeparator +
                                           "      _lastUpdateTime = time();" + lineSeparator +
                                           "    }";
  protected final String dataSetUpdaterEnd = lineSeparator + "  } );";

  protected final String indentNamedDataSet = lineSeparator + "  ";
  protected final String publicDataSetNamed = lineSeparator + "  public DataSet ";
  protected final String dataSetNamedNew = " = new DataSet( ";
  /**
   * This is the same guard keyed on the inserted X expression instead of time: a point is skipped
   * while X is unchanged. If X itself evaluates to NaN the check never matches, so a point is
   * added on every call.
   */
  protected final String dataSetUpdaterXBody = ", new DataUpdater_xjal() {" + lineSeparator +
                                               "    double _lastUpdateX = Double.NaN;" + lineSeparator +
                                               "    @Override" + lineSeparator +
                                               "    public void update( DataSet _d ) {" + lineSeparator +
                                               "      if ( ";
  protected final String lastUpdateXCheck = " == _lastUpdateX ) { return; }";
  protected final String dataSetAddXStart = lineSeparator + "      _d.add( ";
  protected final String underscoreXValue = "_";
  protected final String xValueCall = "_XValue()";
  protected final String commaUnderscore = ", _";
  protected final String yValueAddAssign = "_YValue() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterBlockEnd = ";" + lineSeparator +
                                           "    }";
  protected final String updaterEndXY = lineSeparator + "  } );";

  protected final String javadocStartXValue = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndXValue = "</i>" + lineSeparator + "   */";
  protected final String indentXValue = lineSeparator + "  ";
  protected final String privateDoubleXField = lineSeparator + "  private double _";
  protected final String xValueGetterOpen = "_XValue() {" + lineSeparator + "    return ";
  protected final String newlineXValue = lineSeparator;
  protected final String spaceXValue = " ";
  /**
   * The semicolon is put on a new line so a trailing // comment in the inserted return expression
   * cannot comment it out.
   */
  protected final String xValueGetterClose = lineSeparator + ";" + lineSeparator + "  }";

  protected final String javadocStartYValue = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndYValue = "</i>" + lineSeparator + "   */";
  protected final String indentYValue = lineSeparator + "  ";
  protected final String privateDoubleYField = lineSeparator + "  private double _";
  protected final String yValueGetterOpen = "_YValue() {" + lineSeparator + "    return ";
  protected final String newlineYValue = lineSeparator;
  protected final String spaceYValue = " ";
  protected final String yValueGetterClose = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator;
  protected final String publicDataSetDecl = lineSeparator + "  public DataSet ";
  protected final String dataSetDeclNew = " = new DataSet( ";
  protected final String publicStatisticsDiscretePrefix = lineSeparator + "  public StatisticsDiscrete ";
  protected final String statisticsDiscreteNew = " = new StatisticsDiscrete(";
  protected final String publicStatisticsContinuousPrefix = lineSeparator + "  public StatisticsContinuous ";
  protected final String statisticsContinuousNew = " = new StatisticsContinuous(";

  protected final String statisticsUpdaterBodyA = " new DataUpdater_xjal() {" + lineSeparator +
                                                  "    double _lastUpdateX = Double.NaN;" + lineSeparator +
                                                  "    @Override" + lineSeparator +
                                                  "    public void update( ";
  /**
   * The parameter type is inserted between "update( " and " _d", so one updater template serves
   * both StatisticsDiscrete and StatisticsContinuous.
   */
  protected final String updaterSignatureEnd = " _d ) {" + lineSeparator + "      if ( ";

  /**
   * The guard works as in the data set updaters: NaN as the starting value lets the first update
   * through, and an unchanged key value skips the add.
   */
  protected final String lastUpdateXCheckB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String valueCallSuffix = "_Value()";
  /**
   * This is a separate fragment so the current time can be passed to add as a second argument or
   * left out.
   */
  protected final String timeArgument = ", time()";
  protected final String lastUpdateXAssign = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updaterBlockEndB = ";" + lineSeparator + "    }";
  protected final String updaterEndJavadocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String javadocEndValue = "</i>" + lineSeparator + "   */";
  protected final String indentValue = lineSeparator + "  ";
  protected final String privateDoubleValueField = lineSeparator + "  private double _";
  protected final String valueGetterOpen = "_Value() {" + lineSeparator + "    return ";
  protected final String newlineValue = lineSeparator;
  protected final String spaceValue = " ";
  protected final String valueGetterClose = lineSeparator + ";" + lineSeparator + "  }";

  protected final String indentEnvelopes = lineSeparator + "  ";
  protected final String protectedStaticDoubleArrayPrefix = lineSeparator + "  protected static double[] _";
  protected final String envelopesArrayOpen = "_envelopes = new double[] {";
  protected final String envelopesSeparator = ", ";
  protected final String envelopesArrayClose = "};";

  protected final String publicHistogram2DDataDecl = lineSeparator + "  public Histogram2DData ";
  protected final String histogram2DDataNew = " = new Histogram2DData( ";

  protected final String histogram2DDataSeparator = ", ";
  protected final String newlineHistogram2DData = lineSeparator;
  protected final String spaceHistogram2DData = " ";
  /**
   * Each fragment built from lineSeparator copies it when the instance is initialized. These
   * fields must stay below lineSeparator, because a simple-name forward reference to it in an
   * initializer does not compile.
   */
  protected final String commaNewLine = lineSeparator + ", ";
  protected final String lineBreakEnd = lineSeparator;

  protected final String spaceTwo = " ";
  protected final String commaNewLine2 = lineSeparator + ", ";
  protected final String comma5 = ", ";
  protected final String newLine2 = lineSeparator;

  protected final String space3 = " ";
  protected final String commaNewLine3 = lineSeparator + ", ";
  protected final String newLine32 = lineSeparator;

  protected final String space43 = " ";
  protected final String commaNewLine4 = lineSeparator + ", ";
  protected final String underscore4 = "_";
  protected final String envelopesSuffix = "_envelopes";
  protected final String nullLiteral4 = "null";

  protected final String histogramSmartDeclPrefix = lineSeparator + "  public HistogramSmartData ";
  protected final String histogramSmartInit = " = new HistogramSmartData( ";
  protected final String comma22 = ", ";
  protected final String newLine42 = lineSeparator;

  protected final String space53 = " ";
  protected final String commaNewLine5 = lineSeparator + ", ";

  protected final String histogramSimpleDeclPrefix = lineSeparator + "  public HistogramSimpleData ";
  protected final String histogramSimpleInit = " = new HistogramSimpleData( ";
  protected final String comma3 = ", ";
  protected final String newLine5 = lineSeparator;

  protected final String space63 = " ";
  protected final String commaNewLine6 = lineSeparator + ", ";
  protected final String newLine6 = lineSeparator;

  protected final String spaceMid = " ";
  protected final String commaNewLine7 = lineSeparator + ", ";
  protected final String comma4 = ", ";

  protected final String comma52 = ", ";
  protected final String comma6 = ", ";
  /**
   * The generated updater skips a call whose x equals _lastUpdateX. _lastUpdateX starts as NaN,
   * and NaN == NaN is false in Java, so the first update always adds a value. An x that is itself
   * NaN never matches, so every such call adds.
   */
  protected final String histogramUpdaterClassStart = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( HistogramData _d ) {" + lineSeparator + "      if ( ";
  /**
   * The value name is inserted between "_d.add( _" and "_Value() );", forming a call to the getter
   * generated from getterBodyStart.
   */
  protected final String updateCheckA = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( _";
  protected final String updateAssignA = "_Value() );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateEndA = ";" + lineSeparator + "    }";
  /**
   * This closes the anonymous DataUpdater_xjal and the constructor call that took it, then opens
   * the javadoc of the following value getter.
   */
  protected final String closeAnonAndDocStart = lineSeparator + "  } );" + lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEnd = "</i>" + lineSeparator + "   */";
  protected final String indent2 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefix = lineSeparator + "  private double _";
  /**
   * The generated getter is named "_" + name + "_Value()", which is the method the histogram
   * updater calls.
   */
  protected final String getterBodyStart = "_Value() {" + lineSeparator + "    return ";
  protected final String newLine72 = lineSeparator;
  protected final String spaceAfterValue = " ";
  /**
   * The semicolon goes on its own line after the inserted expression. If the expression ended with
   * a // comment, a semicolon on the same line would be commented out and the generated code would
   * not compile.
   */
  protected final String fieldEnd = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSuffix = " );";

  /**
   * This is the same updater as histogramUpdaterClassStart, except that the data parameter type is
   * inserted after "update( " instead of being fixed to HistogramData.
   */
  protected final String histogramUpdaterClassStartB = ", new DataUpdater_xjal() {" + lineSeparator + "    double _lastUpdateX = Double.NaN;" + lineSeparator + "    @Override" + lineSeparator + "    public void update( ";
  protected final String updateParamEnd = " _d ) {" + lineSeparator + "      if ( ";
  protected final String updateCheckB = " == _lastUpdateX ) { return; }" + lineSeparator + "      _d.add( ";
  protected final String underscore22 = "_";
  /**
   * Either "_" + name + "_XValue()" or zeroLiteral3 is emitted as the first argument of _d.add.
   * The y argument works the same way with yValueMethodName or zeroLiteral2.
   */
  protected final String xValueMethodName = "_XValue()";
  protected final String zeroLiteral3 = "0";
  protected final String comma7 = ", ";
  protected final String underscore3 = "_";
  protected final String yValueMethodName = "_YValue()";
  protected final String zeroLiteral2 = "0";
  protected final String updateAssignB = " );" + lineSeparator + "      _lastUpdateX = ";
  protected final String updateEndB = ";" + lineSeparator + "    }";
  protected final String getDataXValueHeader = lineSeparator + "    @Override" + lineSeparator + "    public double getDataXValue() {" + lineSeparator + "      return ";
  protected final String getterEndX = ";" + lineSeparator + "    }";
  protected final String closeAnonX = lineSeparator + "  } );";

  protected final String docStartB = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndB = "</i>" + lineSeparator + "   */";
  protected final String indent3 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixB = lineSeparator + "  private double _";
  protected final String xValueGetterBodyStart = "_XValue() {" + lineSeparator + "    return ";
  protected final String newLine82 = lineSeparator;
  protected final String spaceAfterXValue = " ";
  protected final String fieldEndB = lineSeparator + ";" + lineSeparator + "  }";

  protected final String docStartC = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndC = "</i>" + lineSeparator + "   */";
  protected final String indent4 = lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixC = lineSeparator + "  private double _";
  protected final String yValueGetterBodyStart = "_YValue() {" + lineSeparator + "    return ";
  protected final String newLine9 = lineSeparator;
  protected final String spaceAfterYValue = " ";
  protected final String fieldEndC = lineSeparator + ";" + lineSeparator + "  }";
  protected final String closeCallSuffix2 = " );";

  protected final String indent5 = lineSeparator + "  ";
  /**
   * The label constant name is appended after "Label." and closed with closeParen.
   */
  protected final String customProposalAnnotationStart = lineSeparator + "  @MireMexCustomProposalType(MireMexCustomProposalType.Label.";
  protected final String closeParen = ")";

  protected final String publicPrefix = lineSeparator + "  public ";
  protected final String space11 = " ";
  /**
   * The leading semicolon ends the field declaration started by publicPrefix before the update_
   * method begins.
   */
  protected final String updateMethodHeader = ";" + lineSeparator + "  public void update_";
  protected final String methodOpenBrace = "() {";

  protected final String indent6 = lineSeparator + "    ";
  protected final String assignEq3 = " = ";
  protected final String newLine10 = lineSeparator;
  protected final String space123 = " ";
  protected final String semicolon17 = ";";

  /**
   * The message is placed inside a Java string literal, so it must already be escaped for one.
   */
  protected final String printlnStart = lineSeparator + "    System.err.println(\"";
  protected final String printlnEnd2 = "\");";

  /**
   * This closes the preceding generated method before opening a typed update_ method that takes
   * _value.
   */
  protected final String closeUpdateStart = lineSeparator + "  }" + lineSeparator + "  public void update_";
  protected final String openParen6 = "(";
  protected final String valueParamClose = " _value) {";
  protected final String indent7 = lineSeparator + "    ";
  protected final String assignValueEnd = " = _value;" + lineSeparator + "  }";

  protected final String publicPrefix2 = lineSeparator + "  public ";
  protected final String space132 = " ";
  protected final String openParen24 = "(";
  protected final String unitsGetterStart = " _units) {" + lineSeparator + "    return ";
  protected final String convertToCall3 = ".convertTo( ";
  /**
   * This ends the units getter and opens the units-taking update. The parameter type goes between
   * "(" and " _value, ".
   */
  protected final String unitsUpdateStart = ", _units );" + lineSeparator + "  }" + lineSeparator + "  public void update_";
  protected final String openParen3 = "(";
  protected final String valueUnitsSep = " _value, ";
  protected final String unitsParamClose = " _units) {";
  protected final String indent8 = lineSeparator + "    ";
  /**
   * The generated update with units stores _value converted into the field's own units. The getter
   * above converts back out with convertTo, so the field always holds values in those units.
   */
  protected final String convertAssign = " = _units.convertTo( _value, ";
  protected final String internalUnitsDocEnd = " );" + lineSeparator + "  }" + lineSeparator + "  /**" + lineSeparator + "   * Internal method. Returns the units of the output." + lineSeparator + "   */";
  protected final String indent9 = lineSeparator + "  ";
  protected final String publicPrefix3 = lineSeparator + "  public ";

  protected final String getUnitsOfPrefix = " getUnitsOf_";
  protected final String getUnitsBody = "() {" + lineSeparator + "    return ";
  protected final String getUnitsEnd = ";" + lineSeparator + "  }";

  protected final String newLine11 = lineSeparator;

  protected final String lineCommentStart = lineSeparator + "  // ";

  protected final String viewAreaDeclPrefix = lineSeparator + "  public ViewArea ";
  protected final String viewAreaInit = " = new ViewArea( this, ";
  protected final String nullLiteral22 = "null";
  /**
   * The name between these two quotes ends up inside a string literal and has to be literal-safe.
   */
  protected final String quote4 = "\"";
  protected final String quote2 = "\"";
  protected final String comma8 = ", ";
  protected final String comma9 = ", ";
  protected final String comma10 = ", ";
  protected final String comma11 = ", ";
  protected final String closeCallSuffix3 = " );";

  /**
   * The name of the origin area is placed between "[" and "]" inside a quoted string. The first
   * two arguments are fixed at 0, 0.
   */
  protected final String originViewAreaDecl = lineSeparator + "  public ViewArea _origin_VA = new ViewArea( this, \"[";
  protected final String originViewAreaArgs = "]\", 0, 0, ";
  protected final String comma12 = ", ";
  protected final String closeCallSuffix4 = " );";

  protected final String indent10 = lineSeparator + "  ";
  protected final String viewAreaFieldPrefix = lineSeparator + "  public ViewArea _";
  protected final String viewAreaInitMid = "_VA = new ViewArea( this, \"[";
  protected final String viewAreaArgsMid = "]\", ";
  protected final String comma13 = ", ";
  protected final String comma14 = ", ";
  protected final String comma15 = ", ";
  protected final String closeCallSuffix5 = " );";

  protected final String overrideAnnotation8 = lineSeparator + "  @Override";
  protected final String indent11 = lineSeparator + "  ";
  protected final String getViewAreasHeader = lineSeparator + "  public int getViewAreas(Map<String, ViewArea> _output) {" + lineSeparator + "    if ( _output != null ) {";
  /**
   * Each entry maps a quoted key to the field of the same object, "this." followed by the field
   * name.
   */
  protected final String outputPutStart = lineSeparator + "      _output.put( \"";
  protected final String outputPutMid2 = "\", this.";
  protected final String closeCallSuffix6 = " );";

  protected final String outputPutStartB = lineSeparator + "      _output.put( \"";
  protected final String outputPutMidB = "\", this.";
  protected final String closeCallSuffix7 = " );";

  /**
   * The generated method returns its own count plus super.getViewAreas, so the text inserted here
   * must be an int expression. When _output is null the puts are skipped, but the count is still
   * returned.
   */
  protected final String getViewAreasReturn = lineSeparator + "    }" + lineSeparator + "    return ";
  protected final String superGetViewAreas = " + super.getViewAreas( _output );" + lineSeparator + "  }";

  protected final String indent12 = lineSeparator + "  ";
  protected final String fontFieldDecl = lineSeparator + "  protected static final Font _";
  protected final String fontInit = "_Font = ";
  /**
   * The font name is emitted inside quotes, followed by two comma-separated arguments and " )".
   */
  protected final String fontCtorStart = "new Font(\"";
  protected final String fontCommaQuote = "\", ";
  protected final String comma16 = ", ";
  protected final String closeParenSpace2 = " )";
  protected final String semicolon23 = ";";

  protected final String indent13 = lineSeparator + "  ";
  protected final String colorFieldDecl = lineSeparator + "  protected static final Color ";
  protected final String semicolon3 = ";";

  protected final String colorFieldDecl22 = lineSeparator + "  protected static final Color ";
  protected final String assignEq32 = " = ";
  protected final String semicolon43 = ";";

  protected final String colorFieldDecl3 = lineSeparator + "  protected static final Color ";
  protected final String assignEq4 = " = ";
  protected final String semicolon5 = ";";

  protected final String colorFieldDecl4 = lineSeparator + "  protected static final Color ";
  protected final String assignEq5 = " = ";
  protected final String semicolon62 = ";";

  /**
   * The generated array is a static field named "_" + prefix + "_customColors_xjal".
   */
  protected final String customColorsAnnotationDecl = lineSeparator + "  @MireMexInternalCodegenAPI" + lineSeparator + "  protected static final Pair<String, Color>[] _";
  protected final String customColorsInit = "_customColors_xjal = new Pair[] {";
  protected final String customColorEntryStart = lineSeparator + "    new Pair<String, Color>( \"";
  protected final String quoteComma = "\", ";
  /**
   * Every entry ends with a comma, including the last; Java accepts a trailing comma before the
   * closing brace of an array initializer.
   */
  protected final String entryEnd = " ),";
  protected final String customColorsEnd = lineSeparator + "  };";

  protected final String docStartD = lineSeparator + "  " + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndD = "</i>" + lineSeparator + "   */";
  protected final String indent14 = lineSeparator + "  ";
  protected final String privateVoidShapeDynamicPrefix = lineSeparator + "  private void _";
  protected final String setDynamicParamsName = "_SetDynamicParams_xjal( ";
  protected final String shapeParam = " shape";
  /**
   * The index parameter is optional; when it is omitted, paramClose follows shapeParam directly.
   */
  protected final String indexParam = ", int index";
  protected final String paramClose = " ) {";
  protected final String blockEnd = lineSeparator + "  }" + lineSeparator + "  ";
  protected final String privateDoubleFieldPrefixD = lineSeparator + "  private double _";
  protected final String colorRhsHeader = "_ColorRightHandSide( int _index";
  protected final String switchOpen = " ) {" + lineSeparator + "    switch (_index) {";
  protected final String caseStart = lineSeparator + "    case ";
  protected final String returnStart = ": return" + lineSeparator + "      ";
  protected final String newLine122 = lineSeparator;
  protected final String space143 = " ";
  /**
   * The semicolon is on a new line for the same reason: a trailing // comment in the returned
   * expression must not swallow it.
   */
  protected final String semicolon74 = lineSeparator + ";";
  /**
   * Control reaches the throw only when no case matched _index. The size expression is inserted
   * between this fragment and switchEnd, which closes the call and the method.
   */
  protected final String indexOutOfBoundsThrow = lineSeparator + "    }" + lineSeparator + "    throw new IndexOutOfBoundsException(\"Index: \" + _index + \", size: \" + ";
  protected final String switchEnd = ");" + lineSeparator + "  }" + lineSeparator + "  ";

  protected final String protectedPrefix = lineSeparator + "  protected ";
  protected final String space152 = " ";
  protected final String semicolon83 = ";";
  protected final String indent16 = lineSeparator + "  ";

  protected final String docStartE = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndE = "</i>" + lineSeparator + "   */";
  protected final String indent17 = lineSeparator + "  ";
  protected final String privateBoolFieldPrefix = lineSeparator + "  private boolean _";
  protected final String visibleGetterStart = "_Visible() {" + lineSeparator + "    return ";
  protected final String newLine13 = lineSeparator;
  protected final String space16 = " ";
  /**
   * The semicolon sits on its own line so that a trailing line comment in the visibility
   * expression cannot hide it.
   */
  protected final String visibleEnd = lineSeparator + ";" + lineSeparator + "  }" + lineSeparator + "  ";

  protected final String docStartF = lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndF = "</i>" + lineSeparator + "   */";
  protected final String indent18 = lineSeparator + "  ";
  protected final String protectedPrefix2 = lineSeparator + "  protected ";
  protected final String underscorePrefix = " _";
  protected final String createShapeMethodName = "_createShapeWithStaticProperties_xjal( ";
  /**
   * The agent parameter is optional; indexParamClose always ends the parameter list.
   */
  protected final String agentParam = "final Agent _a, ";
  protected final String indexParamClose = "final int _index ) {";
  protected final String indent19 = lineSeparator + "    ";
  protected final String setValueToDefaultCall = ".setValueToDefault();";
  protected final String returnShapeEnd = lineSeparator + "    return shape;" + lineSeparator + "  }";

  protected final String docStartG = lineSeparator + lineSeparator + "  /**" + lineSeparator + "   * <i>";
  protected final String docEndG = "</i>" + lineSeparator + "   */";
  protected final String indent20 = lineSeparator + "  ";
  protected final String privateIntFieldPrefix = lineSeparator + "  private int _";
  protected final String replicationGetterStart = "_Replication() {" + lineSeparator + "    return ";
  protected final String newLine142 = lineSeparator;
  protected final String space172 = " ";
  /**
   * The semicolon is put on a fresh line so that a line comment ending the replication expression
   * leaves it intact.
   */
  protected final String replicationEnd = lineSeparator + ";" + lineSeparator + "  }";

  protected final String protectedPrefix3 = lineSeparator + lineSeparator + "  protected ";
  protected final String replicatedShapeOpen = "ReplicatedShape<";
  protected final String angleClose2 = ">";
  protected final String space18 = " ";
  protected final String semicolon9 = ";";

  protected final String protectedPrefix4 = lineSeparator + "  protected ";
  protected final String space193 = " ";
    /**
     * The semicolon goes on its own line, so the statement still ends even if the inserted
     * expression before it ends in a // comment.
     */
  protected final String semicolonLine = ";";

  protected final String privateArrayFieldPrefix = lineSeparator + lineSeparator + "  private ";
  protected final String arrayFieldSuffix = "[] _";
  /**
   * The private array field is "_" + name + "_xjal", and the generated override getter returns
   * that same field.
   */
  protected final String overrideArrayGetter = "_xjal;" + lineSeparator + lineSeparator + "  @Override" + lineSeparator + "  public ";
  protected final String arrayType = "[] ";
  protected final String arrayReturnStart = "() {" + lineSeparator + "    return _";
  protected final String arrayGetterEnd = "_xjal;" + lineSeparator + "  }" + lineSeparator;

  protected final String protectedGISRegion = lineSeparator + "  protected GISMultiRegion ";
  /**
   * The preceding fragment declares the protected field. This fragment ends that declaration and
   * starts a private factory method named "_" + name + "_xjal" that builds the region from a
   * quoted name.
   */
  protected final String privateGISRegionPrefix = ";" + lineSeparator + "  " + lineSeparator + "  private GISMultiRegion _";
  protected final String gisRegionInit = "_xjal() {" + lineSeparator + "    return new GISMultiRegion( \"";
  protected final String quote3 = "\"";
  protected final String gisRegionEnd = " );" + lineSeparator + "  }";

  protected final String indent21 = lineSeparator + "  ";
  protected final String createPersistentElementsPrefix = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsSuffix = "_xjal() {";

  /**
   * The braces give _value its own scope, so several of these blocks can sit in one generated
   * method and each can declare _value again.
   */
  protected final String doubleValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "double _value = ";
  protected final String indent22 = lineSeparator + "\t\t";
  /**
   * The inserted value expression is closed with a semicolon on its own line, so a trailing //
   * comment in it does no harm.
   */
  protected final String valueSemicolon = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setMaxSpeedCall = ".setMaxSpeed(_value, MPS);" + lineSeparator + "\t" + "}";

  protected final String intValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "int _value = ";
  protected final String indent23 = lineSeparator + "\t\t";
  protected final String space203 = " ";
  protected final String valueSemicolon2 = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setMaxTransportersCall = ".setMaxNumberOfTransporters(_value);" + lineSeparator + "\t" + "}";

  protected final String boolValueBlockStart = lineSeparator + "\t" + "{" + lineSeparator + "\t\t" + "boolean _value = ";
  protected final String indent24 = lineSeparator + "\t\t";
  protected final String space213 = " ";
  protected final String valueSemicolon3 = lineSeparator + "\t\t;" + lineSeparator + "\t\t";
  protected final String setBidirectionalCall = ".setBidirectional(_value);" + lineSeparator + "\t" + "}";

  protected final String indent25 = lineSeparator + "    ";
  protected final String setEmbeddedObjectCall = ".setEmbeddedObject_xjal( ";
  protected final String closeCallSuffix8 = " );";

  protected final String blockEndB2 = lineSeparator + "  }" + lineSeparator + "  ";

  protected final String indent26 = lineSeparator + "  ";
  protected final String createPersistentElementsPrefix2 = lineSeparator + "  private void _createPersistentElements";
  protected final String createPersistentElementsSuffix2 = "_xjal() {";

  /**
   * Each block gets its own braces so local names inside one do not clash with those in the next.
   */
  protected final String blockOpen3 = lineSeparator + "    {";
  protected final String blockClose = lineSeparator + "    }";

  protected final String indent27 = lineSeparator + "    ";
  protected final String setVisibleFalse = ".setVisible( false );";
  protected final String indent28 = lineSeparator + "    ";
  protected final String newAssign = " = new ";
  protected final String thisCtorStart = "(this, ";
  protected final String comma17 = ", ";
  protected final String comma18 = ", ";
  protected final String ctorBodyOpen = ") {";
  /**
   * The generated override sets visibility from the shape's _Visible() getter before calling
   * super.updateDynamicProperties().
   */
  protected final String updateDynamicPropsStart = lineSeparator + "      @Override" + lineSeparator + "      public void updateDynamicProperties() {" + lineSeparator + "        setVisible( _";
  protected final String updateDynamicPropsEnd = "_Visible() );" + lineSeparator + "        super.updateDynamicProperties();" + lineSeparator + "      }";

  protected final String indent29 = lineSeparator + "    ";
  protected final String replicatedShapeNew = " = new ReplicatedShape<";
  protected final String replicatedShapeClassStart = ">() {" + lineSeparator + "      @Override" + lineSeparator + "      public Class<";
  protected final String getShapeClassBody = "> getShapeClass() {" + lineSeparator + "        return ";
  /**
   * The returned expression starts with "_"; the rest of the name and the call are appended after
   * this fragment.
   */
  protected final String getReplicationStart = ".class;" + lineSeparator + "      }" + lineSeparator + "    " + lineSeparator + "      @Override" + lineSeparator + "      public int getReplication() {" + lineSeparator + "        return _";
	protected final String replicationEnd2 = "_Replication();"+lineSeparator+"      }";
	protected final String overrideMethodHeader = lineSeparator + "    "+lineSeparator + "      @Override"+lineSeparator + "      public ";
	/**
	 * Together with the next two fields this yields " createShapeWithStaticProperties_xjal( final
	 * Agent _a, int index ) {".
	 */
	protected final String createShapeMethodName2 = " createShapeWithStaticProperties_xjal( ";
	protected final String agentParamDecl = "final Agent _a, ";
	protected final String indexParamDecl = "int index ) {";
	protected final String bodyIndent = lineSeparator + "        ";
	/**
	 * Preceded by a type name and followed by a name, this gives "Type _e = _name..." in the
	 * emitted body.
	 */
	protected final String engineVarAssign = " _e = _";
	protected final String createShapeWithStaticCall = "_createShapeWithStaticProperties_xjal( ";
	protected final String agentArgCall = "_a, ";
	protected final String indexArgCall = "index );";
	/**
	 * Uses the same eight-space indent as bodyIndent and returnShapeEnd2, so the emitted lines
	 * stay aligned.
	 */
	protected final String setInvisibleLine = lineSeparator + "        _e.setVisible( false );";
	protected final String returnShapeEnd2 = lineSeparator + "        return _e;"+lineSeparator + "      }";
	protected final String setDynamicHeader = lineSeparator + "      "+lineSeparator + "      @Override"+lineSeparator +"      public void setShapeDynamicProperties_xjal( ";
	/**
	 * With a name between this and the next field, the emitted body is
	 * "_name_SetDynamicParams_xjal( shape, index );" on its own line.
	 */
	protected final String setDynamicBodyStart = " shape, int index ) {"+lineSeparator + "        _";
	protected final String setDynamicParamsCall = "_SetDynamicParams_xjal( shape, index );"+lineSeparator + "      }";
	/**
	 * Closes the emitted anonymous class with "};" because that class is part of an expression
	 * statement.
	 */
	protected final String anonymousClassEnd3 = lineSeparator + "    };";
	protected final String closeBraceLine2 = lineSeparator + "  }"+lineSeparator;
	protected final String lineEnd1 = lineSeparator;
	protected final String commentLine = lineSeparator + "  // ";
	protected final String instantiatePersistentHeader = lineSeparator + "  private void instantiatePersistentElements_xjal() {";
	protected final String indent4a = lineSeparator + "    ";
	/**
	 * With the three separators and the close below, the emitted call has four arguments, e.g.
	 * ".setSearchBounds( a, b, c, d );".
	 */
	protected final String setSearchBoundsCall = ".setSearchBounds( ";
	protected final String searchBoundsSep1 = ", ";
	protected final String searchBoundsSep2 = ", ";
	protected final String searchBoundsSep3 = ", ";
	protected final String searchBoundsClose = " );";
	protected final String tabIndent1 = lineSeparator + "\t";
	protected final String assignNewA = " = new ";
	protected final String openParenA = "(";
	protected final String quoteArgOpenA = ", \"";
	protected final String quoteArgCloseA = "\", ";
	protected final String closeStmtA = ");";
	protected final String tabIndent2 = lineSeparator + "\t";
	protected final String assignNewB = " = new ";
	protected final String thisQuoteOpenB = "(this, \"";
	protected final String quoteCloseB = "\", ";
	/**
	 * Ten separators in a row; each one separates two consecutive arguments of a single emitted
	 * constructor call.
	 */
	protected final String tableArgSepA = ", ";
	protected final String tableArgSepB = ", ";
	protected final String tableArgSepC = ", ";
	protected final String tableArgSepD = ", ";
	protected final String tableArgSepE = ", ";
	protected final String tableArgSepF = ", ";
	protected final String tableArgSepG = ", ";
	protected final String tableArgSepH = ", ";
	protected final String tableArgSepI = ", ";
	protected final String tableArgSepJ = ", ";
	protected final String closeStmtB = ");";
	protected final String indent4b = lineSeparator + "    ";
	protected final String assignNewC = " = new ";
	protected final String thisQuoteOpenC = "(this, \"";
	protected final String quoteCloseC = "\", ";
	protected final String argSepK = ", ";
	protected final String argSepL = ", ";
	protected final String argSepM = ", ";
	/**
	 * The trailing spaces and tabs stay on the emitted line, so whatever is appended next
	 * continues on that line.
	 */
	protected final String closeWithTabs = ");  \t\t\t";
	protected final String tabUnderscore3 = lineSeparator + "\t_";
	protected final String xjalAssign = "_xjal = ";
	protected final String semicolon11 = ";";
	protected final String createPersistentCall = lineSeparator + "    _createPersistentElements";
	protected final String xjalCallEnd1 = "_xjal();";
	protected final String initializePrefix = lineSeparator + "\t_initialize_";
	protected final String xjalCallEnd2 = "_xjal();";
	protected final String indent4c = lineSeparator + "    ";
	protected final String initializeCall1 = ".initialize();";
	protected final String indent4d = lineSeparator + "    ";
	protected final String initializeCall22 = ".initialize();";
	protected final String indent4e = lineSeparator + "    ";
	protected final String assignUnderscore = " = _";
	protected final String xjalCallEnd3 = "_xjal();";
	protected final String presentationNew = lineSeparator + "    presentation = new ShapeTopLevelPresentationGroup( ";
	/**
	 * Preceded by a class name, this forms a qualified "Name.this". The call is left open so more
	 * arguments can follow.
	 */
	protected final String presentationArgs = ".this, true, 0, 0, 0, 0 ";
	/**
	 * This call is left open; the two separators below add further arguments before it is closed.
	 */
	protected final String presentationInit = lineSeparator + "    presentation.initialize_xjal( false, false ";
	protected final String argSepN = ", ";
	protected final String argSepO = ", ";
	protected final String defaultLightComment = lineSeparator + "      // default light";
	protected final String indent62 = lineSeparator + "      ";
	protected final String nullFalseTrue = "( null, false, true )";
	protected final String closeParenA = " );";
	protected final String setBackgroundColorPrefix2 = lineSeparator + "    presentation.getConfiguration3D().setBackgroundColor( ";
	protected final String closeParenB = " );";
	protected final String setGridColorPrefix = lineSeparator + "    presentation.getConfiguration3D().setGridColor( ";
	protected final String closeParenC = " );";
	protected final String indent4f = lineSeparator + "    ";
	protected final String setCameraCall = ".setCamera( ";
	protected final String argSepP = ", ";
	protected final String newCamera3D = "new Camera3D( ";
	protected final String argSepQ = ", ";
	protected final String cameraArgs = ", 300, ";
	protected final String argSepR = ", ";
	/**
	 * Closes the Camera3D constructor and then passes false as the next argument of setCamera;
	 * closeParenD closes setCamera itself.
	 */
	protected final String cameraArgsEnd = " ), false";
	protected final String closeParenD = " );";
	protected final String closeBraceIndent22 = lineSeparator + "  }";
	protected final String overrideAnnotation1 = lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2a = lineSeparator + "  ";
	/**
	 * The emitted method skips every put when _output is null but still returns the count.
	 */
	protected final String getCameras3DHeader = lineSeparator + "  public int getCameras3D(Map<String, Camera3D> _output) {"+lineSeparator + "    if ( _output != null ) {";
	protected final String outputPutStart2 = lineSeparator + "      _output.put( \"";
	protected final String outputPutMid = "\", this.";
	protected final String closeParenE = " );";
	/**
	 * The emitted return adds the inherited count, giving e.g. "2 + super.getCameras3D( _output )"
	 * when this class contributes two cameras.
	 */
	protected final String outputReturnStart = lineSeparator + "    }"+lineSeparator + "    return ";
	protected final String superCamerasReturn = " + super.getCameras3D( _output );"+lineSeparator + "  }";
	protected final String presentationFields = lineSeparator + "  protected ShapeTopLevelPresentationGroup presentation;"+lineSeparator + "  protected ShapeModelElementsGroup icon; ";
	protected final String overrideAnnotation22 = lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2b = lineSeparator + "  ";
	protected final String getPresentationShapeMethod = lineSeparator + "  public ShapeTopLevelPresentationGroup getPresentationShape() {"+lineSeparator + "    return presentation;"+lineSeparator + "  }"+lineSeparator + ""+lineSeparator + "  @Override";
	protected final String indent2c = lineSeparator + "  ";
	protected final String getModelElementsShapeMethod = lineSeparator + "  public ShapeModelElementsGroup getModelElementsShape() {"+lineSeparator + "    return icon;"+lineSeparator + "  }"+lineSeparator;
	protected final String lineEnd2 = lineSeparator;
	protected final String indent2d = lineSeparator + "  ";
	/**
	 * No super call is emitted here; only the inserted text runs.
	 */
	protected final String onBeforeStepEnvironmentHeader = lineSeparator + "  public void onBeforeStepEnvironment() {"+lineSeparator + "    ";
	/**
	 * The newline after the inserted code keeps a trailing line comment in that code from
	 * swallowing the closing brace.
	 */
	protected final String lineEnd3 = lineSeparator;
	protected final String space23 = " ";
	protected final String closeBraceEnd1 = lineSeparator + "  }"+lineSeparator;
	protected final String indent2e = lineSeparator + "  ";
	protected final String onAfterStepEnvironmentHeader = lineSeparator + "  public void onAfterStepEnvironment() {"+lineSeparator + "    ";
	protected final String lineEnd4 = lineSeparator;
	protected final String space33 = " ";
	protected final String closeBraceEnd22 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation3 = lineSeparator + "  @Override";
	protected final String indent2f = lineSeparator + "  ";
	/**
	 * The emitted override calls super before the inserted code. The handlers below do the same
	 * and end with a four-space indent, so the inserted code starts inside the method body.
	 */
	protected final String onArrivalHeader = lineSeparator + "  public void onArrival() {"+lineSeparator + "    super.onArrival();";
	protected final String indent4g = lineSeparator + "    ";
	protected final String lineEnd5 = lineSeparator;
	protected final String space44 = " ";
	protected final String indent4h = lineSeparator + "    ";
	protected final String fireEventArrival = ".fireEvent( _ARRIVAL_message_xjal );";
	protected final String closeBraceEnd3 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation4 = lineSeparator + "  @Override";
	protected final String indent2g = lineSeparator + "  ";
	protected final String onStepHeader = lineSeparator + "  public void onStep() {"+lineSeparator + "    super.onStep();"+lineSeparator + "    ";
	protected final String lineEnd6 = lineSeparator;
	protected final String space52 = " ";
	protected final String closeBraceEnd4 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation5 = lineSeparator + "  @Override";
	protected final String indent2h = lineSeparator + "  ";
	protected final String onBeforeStepHeader = lineSeparator + "  public void onBeforeStep() {"+lineSeparator + "    super.onBeforeStep();"+lineSeparator + "    ";
	protected final String lineEnd7 = lineSeparator;
	protected final String space6 = " ";
	protected final String closeBraceEnd5 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation6 = lineSeparator + "  @Override";
	protected final String indent2i = lineSeparator + "  ";
	protected final String onEnterFlowchartBlockHeader = lineSeparator + "  public void onEnterFlowchartBlock(Agent oldBlock, Agent block) {"+lineSeparator + "    super.onEnterFlowchartBlock( oldBlock, block );"+lineSeparator + "    ";
	protected final String lineEnd8 = lineSeparator;
	protected final String space7 = " ";
	protected final String closeBraceEnd6 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation7 = lineSeparator + "  @Override";
	protected final String indent2j = lineSeparator + "  ";
	protected final String onExitFlowchartBlockHeader = lineSeparator + "  public void onExitFlowchartBlock(Agent block) {"+lineSeparator + "    super.onExitFlowchartBlock(block);"+lineSeparator + "    ";
	protected final String lineEnd9 = lineSeparator;
	protected final String space82 = " ";
	protected final String closeBraceEnd7 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation82 = lineSeparator + "  @Override";
	protected final String indent2k = lineSeparator + "  ";
	protected final String onSeizeResourceHeader = lineSeparator + "  public void onSeizeResource(Agent unit) {"+lineSeparator + "    super.onSeizeResource(unit);"+lineSeparator + "    ";
	protected final String lineEnd10 = lineSeparator;
	protected final String space9 = " ";
	protected final String closeBraceEnd8 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation9 = lineSeparator + "  @Override";
	protected final String indent2l = lineSeparator + "  ";
	protected final String onReleaseResourceHeader = lineSeparator + "  public void onReleaseResource(Agent unit) {"+lineSeparator + "    super.onReleaseResource(unit);"+lineSeparator + "    ";
	protected final String lineEnd11 = lineSeparator;
	protected final String space104 = " ";
	protected final String closeBraceEnd9 = lineSeparator + "  }"+lineSeparator;
	protected final String javadocStart1 = lineSeparator + "  /**"+lineSeparator + "   * ";
	protected final String publicCtorHeader1 = lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String ctorParamsPrefix = "( Engine engine, Agent owner, AgentList<? extends ";
	/**
	 * The emitted constructor calls the private instantiateBaseStructureThis_xjal rather than the
	 * public override, so a subclass's override is not run from here.
	 */
	protected final String ctorBody1 = "> ownerPopulation ) {"+lineSeparator + "    super( engine, owner, ownerPopulation );"+lineSeparator + "    instantiateBaseStructureThis_xjal();"+lineSeparator + "  }"+lineSeparator;
	protected final String indent2m = lineSeparator + "  ";
	protected final String onOwnerChangedHeader = lineSeparator + "  public void onOwnerChanged_xjal() {"+lineSeparator + "    super.onOwnerChanged_xjal();"+lineSeparator + "    setupReferences_xjal();"+lineSeparator + "  }"+lineSeparator;
	protected final String indent2n = lineSeparator + "  ";
	/**
	 * Calls super first and then this class's part. Because the target is private, it cannot be
	 * overridden and always resolves to this class's version.
	 */
	protected final String instantiateBaseStructureHeader = lineSeparator + "  public void instantiateBaseStructure_xjal() {"+lineSeparator + "    super.instantiateBaseStructure_xjal();"+lineSeparator + "    instantiateBaseStructureThis_xjal();"+lineSeparator + "  }"+lineSeparator + "  ";
	protected final String indent2o = lineSeparator + "  ";
	protected final String instantiateBaseStructureThisHeader = lineSeparator + "  private void instantiateBaseStructureThis_xjal() {";
	protected final String indent4i = lineSeparator + "    ";
	protected final String instantiateAssign = " = instantiate_";
	protected final String xjalCallEnd4 = "_xjal();";
	/**
	 * Persistent elements are instantiated before setupReferences_xjal runs.
	 */
	protected final String instantiateBody = lineSeparator + "\tinstantiatePersistentElements_xjal();"+lineSeparator + "    setupReferences_xjal();";
	protected final String connectComment = lineSeparator + "    // Connect to \"";
	protected final String databaseComment = "\" database:";
	protected final String databaseCallIndent = lineSeparator + "    ";
	protected final String getConnectionCall = ".getConnection();";
	protected final String indent4k = lineSeparator + "    ";
	protected final String readFileCall = ".readFile();";
	protected final String commentStart = lineSeparator + "    // ";
	protected final String registerAgentCall = lineSeparator + "    getEngine().registerAgentWithEquations( this );";
	protected final String closeBraceAndIndent1 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String indent2p = lineSeparator + "  ";
	protected final String setupReferencesHeader = lineSeparator + "  private void setupReferences_xjal() {";
	protected final String indent4l = lineSeparator + "    ";
	protected final String getAssign = " = get_";
	protected final String getCallEnd = "();";
	protected final String closeAndIndent1 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String publicCtorHeader2 = lineSeparator + "   */"+lineSeparator + "  public ";
	/**
	 * this(...) must be the first statement of a Java constructor, so error(...) can only follow
	 * the delegation. Null is passed as ownerPopulation.
	 */
	protected final String ctorWithOwnerSig = "( Agent owner ) {"+lineSeparator + "    this( _initGetEngine_xjal(owner), owner, null );"+lineSeparator + "    error(\"For entities, please use constructor without arguments. Constructor 'with owner' is no more supported and will be removed in the nearest future (it is a 7-alpha constructor and it is safe to remove it).\");";
	/**
	 * Emitted order: defaults are set, then create(), then start().
	 */
	protected final String simpleCtorBody = lineSeparator + "    setParametersToDefaultValues();"+lineSeparator + "    create();"+lineSeparator + "    start();"+lineSeparator + "  }"+lineSeparator;
	protected final String simpleCtorDoc1 = lineSeparator + "  /**"+lineSeparator + "   * Simple constructor. Please add created agent to some population by calling goToPopulation() function"+lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String ctorSignatureEnd = "() {";
	protected final String closeAndIndent2 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String simpleCtorDoc2 = lineSeparator + "  /**"+lineSeparator + "   * Simple constructor. Please add created agent to some population by calling goToPopulation() function"+lineSeparator + "   */"+lineSeparator + "  public ";
	protected final String paramOpen = "( ";
	protected final String space114 = " ";
	protected final String argSepS = ", ";
	protected final String paramClose2 = " ) {";
	protected final String superCallStart = lineSeparator + "    super( ";
	protected final String argSepT = ", ";
	protected final String closeParenF = " );";
	/**
	 * Emitted right after the super(...) call and before the this.field = value assignments that
	 * follow.
	 */
	protected final String markParamsSet = lineSeparator + "    markParametersAreSet();";
	protected final String thisAssignStart2 = lineSeparator + "    this.";
	protected final String semicolon22 = ";";
	protected final String closeAndIndent3 = lineSeparator + "  }"+lineSeparator + "  ";
	protected final String javadocStart32 = lineSeparator + "  /**"+lineSeparator + "   * ";
	protected final String indent2q = lineSeparator + "  ";
	protected final String instantiatePopulationsHeader = lineSeparator + "  private void instantiatePopulations_xjal() {";
	/**
	 * The braces scope _cnt, so several emitted blocks in one method do not clash.
	 */
	protected final String countVarStart = lineSeparator + "    {"+lineSeparator + "      int _cnt = ";
	protected final String lineEnd12 = lineSeparator;
	protected final String space122 = " ";
	/**
	 * The semicolon is placed on its own line, so a count expression ending in a line comment
	 * still terminates.
	 */
	protected final String forLoopStart2 = lineSeparator + ";"+lineSeparator + "      for ( int i = ";
	/**
	 * Indices start at the current size. With size 3 and _cnt 5, only indices 3 and 4 are
	 * instantiated; with _cnt at or below size, the loop body never runs.
	 */
	protected final String sizeLoopBody = ".size(); i < _cnt; i++ ) {"+lineSeparator + "        instantiate_";
	protected final String loopEnd = "_xjal( i );"+lineSeparator + "      }"+lineSeparator + "    }";
	protected final String closeAndIndent4 = lineSeparator + "  }"+lineSeparator;
	protected final String overrideAnnotation10 = lineSeparator + "  @Override";
	protected final String indent2r = lineSeparator + "  ";
	protected final String doCreateHeader = lineSeparator + "  public void doCreate() {"+lineSeparator + "    super.doCreate();";
	protected final String ifTab1 = lineSeparator + "\tif (";
	/**
	 * The builder only runs when the field is still null, so an already assigned value is kept.
	 */
	protected final String ifBodyStart = " == null) {"+lineSeparator + "\t\t";
	protected final String tableAssign1 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String buildTableCall = ").buildTableFunction( "+lineSeparator + "    \t\t";
	protected final String argSepU = ", ";
	protected final String argSepV = ", ";
	protected final String argSepNewline1 = ","+lineSeparator + "    \t\t";
	protected final String closeIf1 = " );"+lineSeparator + "    }";
	protected final String ifTab2 = lineSeparator + "\tif (";
	/**
	 * Filling happens only when the emitted target reports isInitialized().
	 */
	protected final String initializedCheck = ".isInitialized()) {"+lineSeparator + "\t\tnew TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String fillScheduleCall = ").fillSchedule("+lineSeparator + "\t\t  ";
	protected final String argSepNewline2 = ","+lineSeparator + "\t\t  ";
	/**
	 * Appended after a type name, this gives a class literal such as "Type.class".
	 */
	protected final String classArg = ".class,"+lineSeparator + "\t\t  ";
	protected final String argSepNewline3 = ","+lineSeparator + "\t\t  ";
	protected final String argSepNewline4 = ","+lineSeparator + "\t\t  ";
	/**
	 * The "L" suffix makes the preceding number a long literal in the emitted code; closeIf2 does
	 * the same for the last argument.
	 */
	protected final String lArg = "L,"+lineSeparator + "\t\t  ";
	protected final String argSepNewline5 = ","+lineSeparator + "\t\t  ";
	protected final String argSepNewline6 = ","+lineSeparator + "\t\t  ";
	protected final String closeIf2 = "L"+lineSeparator + "\t\t  );"+lineSeparator + "    }";
	protected final String ifTab3 = lineSeparator + "\tif (";
	protected final String nullCheckEnd = " == null) {";
	protected final String indent2s = lineSeparator + "\t\t";
	protected final String tableAssign2 = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParenG = ")";
	protected final String buildCustomDistribution = ".buildCustomDistributionOfOptions(";
	/**
	 * Closes buildCustomDistributionOfOptions with a class literal as its final argument.
	 */
	protected final String classClose = ".class);";
	protected final String indent2t = lineSeparator + "\t\t";
	/**
	 * The SQL query text follows the open paren. closeParen3 closes the call without a semicolon,
	 * so the builder chain can continue.
	 */
	protected final String tableBuilderAssignPrefix = " = new TableElementDatabaseBuilder(this).setSqlQuery(";
	protected final String closeParen3 = ")";
	/**
	 * Leaves a Java string literal open after a line break and indent. quoteCommaSeparator closes
	 * it, so the text placed between must not contain an unescaped double quote.
	 */
	protected final String customDistributionStart = new StringBuilder(".buildCustomDistribution(").append(this.lineSeparator).append("\t\t  \"").toString();
	protected final String quoteCommaSeparator = "\", ";
	/**
	 * Puts the closing paren and semicolon of buildCustomDistribution on their own line.
	 */
	protected final String customDistributionEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t\t);").toString();
	protected final String closingBraceIndented = new StringBuilder(String.valueOf(this.lineSeparator)).append("    }").toString();
	protected final String commentIndentOne = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourSpaces = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String variableDelayAssign = " = new VariableDelay( ";
	protected final String commaThis = ", this";
	protected final String commaSpace = ", ";
	/**
	 * Opens an anonymous VariableDelay subclass and leaves "return _" open. A name n placed
	 * between this and delayTimeGetterEnd gives "return _n_DelayTime_xjal();". anonymousClassEnd2
	 * closes the class body with "};".
	 */
	protected final String delayTimeGetterStart = new StringBuilder(" ) {").append(this.lineSeparator).append("      public double getDelayTime() {").append(this.lineSeparator).append("        return _").toString();
	protected final String delayTimeGetterEnd = new StringBuilder("_DelayTime_xjal();").append(this.lineSeparator).append("      }").toString();
	/**
	 * The HyperArray getters fill the passed array and return nothing. The scalar versions
	 * starting at inputScalarGetterStart return a double instead. With name n this pair emits
	 * "_n_Input_xjal( _a );".
	 */
	protected final String inputGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getInput( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String inputGetterEnd = new StringBuilder("_Input_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String initialValueGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getInitialValue( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String initialValueGetterEnd = new StringBuilder("_InitialValue_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String missingValueGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public void getMissingValue( HyperArray _a ) {").append(this.lineSeparator).append("      \t_").toString();
	protected final String missingValueGetterEnd = new StringBuilder("_MissingValue_xjal( _a );").append(this.lineSeparator).append("      }").toString();
	protected final String inputScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getInput() {").append(this.lineSeparator).append("        return _").toString();
	protected final String inputScalarGetterEnd = new StringBuilder("_Input_xjal();").append(this.lineSeparator).append("      }").toString();
	protected final String initialValueScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getInitialValue() {").append(this.lineSeparator).append("        return _").toString();
	protected final String initialValueScalarGetterEnd = new StringBuilder("_InitialValue_xjal();").append(this.lineSeparator).append("      }").toString();
	protected final String missingValueScalarGetterStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("      @Override").append(this.lineSeparator).append("      public double getMissingValue() {").append(this.lineSeparator).append("        return _").toString();
	protected final String missingValueScalarGetterEnd = new StringBuilder("_MissingValue_xjal();").append(this.lineSeparator).append("      }").toString();
	/**
	 * Closes the anonymous class opened in delayTimeGetterStart. The semicolon ends the assignment
	 * that began with variableDelayAssign.
	 */
	protected final String anonymousClassEnd2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    };").toString();
	protected final String commentBeforeRegisterDelay = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String registerDelayStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    getEngine().registerDelay( ").toString();
	protected final String registerDelayEnd = " );";
	protected final String commentBeforeInstantiate = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String instantiatePopulationsCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    instantiatePopulations_xjal();").toString();
	protected final String commentBeforeSetupPlainVariables = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String setupPlainVariablesPrefix = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupPlainVariables_").toString();
	protected final String setupPlainVariablesSuffix = "_xjal();";
	protected final String commentBeforeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentBeforeSearchBounds = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setSearchBoundsStart = ".setSearchBounds( ";
	protected final String commaSearchA = ", ";
	protected final String commaSearchB = ", ";
	protected final String commaSearchC = ", ";
	protected final String closeParenSemicolonSpace = " );";
	protected final String tabIndent3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssignPrefix = " = new ";
	protected final String openParen2 = "(";
	protected final String commaQuoteOpen = ", \"";
	protected final String quoteCommaClose = "\", ";
	protected final String closeParenSemi = ");";
	protected final String tabIndentAlt = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssignPrefixThis = " = new ";
	protected final String thisQuoteOpen = "(this, \"";
	protected final String quoteCommaClose2 = "\", ";
	protected final String commaArg1 = ", ";
	protected final String commaArg2 = ", ";
	protected final String commaArg3 = ", ";
	protected final String commaArg4 = ", ";
	protected final String commaArg5 = ", ";
	protected final String commaArg6 = ", ";
	protected final String commaArg7 = ", ";
	protected final String commaArg8 = ", ";
	protected final String commaArg9 = ", ";
	protected final String commaArg10 = ", ";
	protected final String closeParenSemi22 = ");";
	protected final String indentFourC3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String newAssignPrefix2 = " = new ";
	protected final String thisQuoteOpen2 = "(this, \"";
	protected final String quoteCommaClose3 = "\", ";
	protected final String commaArg11 = ", ";
	protected final String commaArg12 = ", ";
	protected final String commaArg13 = ", ";
	/**
	 * There is no line break after the statement: two spaces and three tabs end it, and the next
	 * piece, tabUnderscore, supplies the line separator itself.
	 */
	protected final String closeParenTabs = ");  \t\t\t";
	/**
	 * With name n and value v, this piece, xjalAssign3 and semicolon12 emit a tab, then "_n_xjal =
	 * v;".
	 */
	protected final String tabUnderscore = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_").toString();
	protected final String xjalAssign3 = "_xjal = ";
	protected final String semicolon12 = ";";
	protected final String createPersistentElementsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    _createPersistentElements").toString();
	protected final String xjalCallSuffix = "_xjal();";
	protected final String initializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_initialize_").toString();
	protected final String xjalCallSuffix2 = "_xjal();";
	protected final String indentFourD3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall = ".initialize();";
	protected final String indentFourE = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall2 = ".initialize();";
	protected final String indentFourF3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String assignUnderscore3 = " = _";
	protected final String xjalCallSuffix3 = "_xjal();";
	protected final String presentationGroupStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation = new ShapeTopLevelPresentationGroup( ").toString();
	/**
	 * Starts with ".this", so the text placed before it must be an enclosing class name, giving a
	 * qualified this such as "Outer.this".
	 */
	protected final String presentationGroupArgs = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.initialize_xjal( false, false ").toString();
	protected final String commaPresA = ", ";
	protected final String commaPresB = ", ";
	protected final String commentDefaultLight = new StringBuilder(String.valueOf(this.lineSeparator)).append("      // default light").toString();
	protected final String indentSixSpaces = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	protected final String nullFalseTrueArgs = "( null, false, true )";
	protected final String closeParenSpace = " );";
	protected final String backgroundColorStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.getConfiguration3D().setBackgroundColor( ").toString();
	protected final String closeParenSemi3 = " );";
	protected final String gridColorStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.getConfiguration3D().setGridColor( ").toString();
	protected final String closeParenSemi4 = " );";
	protected final String indentFourG = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setCameraStart = ".setCamera( ";
	protected final String commaCamA = ", ";
	protected final String newCamera3DStart = "new Camera3D( ";
	protected final String commaCamB = ", ";
	/**
	 * Sits between two inserted Camera3D arguments. The literal 300 is emitted unchanged.
	 */
	protected final String camera300 = ", 300, ";
	protected final String commaCamC = ", ";
	protected final String camera3DEnd = " ), false";
	protected final String closeParenSemi5 = " );";
	protected final String commentBeforeCreateShapes = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourH2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String createShapesCall = ".createShapes();";
	protected final String addAllStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    addAll( ").toString();
	protected final String commaAddAll = ", ";
	protected final String newKeyword = "new ";
	protected final String arrayBrackets = "[] ";
	/**
	 * The lineSeparatorCopy fields hold the same value as lineSeparator and depend on it being
	 * initialized first.
	 */
	protected final String lineSeparatorCopy1 = this.lineSeparator;
	protected final String spacer1 = " ";
	protected final String addAllEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append("    );").toString();
	/**
	 * The braces scope the local _value, so this block can be emitted several times in one method
	 * without a duplicate declaration. The inserted expression must be assignable to int.
	 */
	protected final String intValueBlockStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _value;").toString();
	protected final String intValueAssign = new StringBuilder(String.valueOf(this.lineSeparator)).append("      _value = ").toString();
	protected final String lineSeparatorCopy2 = this.lineSeparator;
	protected final String spacer2 = " ";
	protected final String indentSix6 = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	/**
	 * Uses the _value local declared in intValueBlockStart2, so it is valid only inside that
	 * block.
	 */
	protected final String setCapacityCall = ".setCapacity( _value );";
	protected final String closingBraceFour = new StringBuilder(String.valueOf(this.lineSeparator)).append("    }").toString();
	protected final String commentBeforeInstantiate2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String instantiatePopulationsCall2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    instantiatePopulations_xjal();").toString();
	protected final String iconAssignStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon = new ShapeModelElementsGroup( ").toString();
	/**
	 * With names a and b placed around dot, this builds the property key "a.b.icon".
	 */
	protected final String getElementPropertyStart = ".this, getElementProperty( \"";
	protected final String dot = ".";
	protected final String iconDescriptorEnd = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ) ";
	/**
	 * Builds the same "a.b.icon" key form as iconAssignStart, using dot2 between the two names.
	 */
	protected final String iconInitializeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon.initialize_xjal( this.<ModelElementDescriptor[]>getElementProperty( \"").toString();
	protected final String dot2 = ".";
	protected final String iconDescriptorEnd2 = ".icon\", IElementDescriptor.MODEL_ELEMENT_DESCRIPTORS ), ";
	protected final String trueArg = ", true ";
	protected final String commaIcon = ", ";
	protected final String closeParenSemi6 = " );";
	protected final String setIconOffsetsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    icon.setIconOffsets( ").toString();
	protected final String commaIconOffset = ", ";
	protected final String closeParenSemi7 = " );";
	protected final String commentBeforeSpaceBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	/**
	 * Braces keep _x_xjal, _y_xjal and _z_xjal local, so the block can repeat in one method. Each
	 * value is closed by a semicolon on a new line, for the same reason as semicolon63.
	 */
	protected final String spaceBlockXStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _x_xjal = ").toString();
	protected final String lineSeparatorCopy3 = this.lineSeparator;
	protected final String spacer3 = " ";
	protected final String spaceBlockYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _y_xjal = ").toString();
	protected final String lineSeparatorCopy4 = this.lineSeparator;
	protected final String spacer4 = " ";
	protected final String spaceBlockZStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _z_xjal = ").toString();
	protected final String lineSeparatorCopy5 = this.lineSeparator;
	protected final String spacer5 = " ";
	/**
	 * Calls setupSpace with the three locals, then closes the block opened by spaceBlockXStart.
	 */
	protected final String setupSpaceXyzEnd = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setupSpace( _x_xjal, _y_xjal, _z_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockXYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _x_xjal = ").toString();
	protected final String lineSeparatorCopy6 = this.lineSeparator;
	protected final String spacer6 = " ";
	protected final String blockYStart = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _y_xjal = ").toString();
	protected final String lineSeparatorCopy7 = this.lineSeparator;
	protected final String spacer7 = " ";
	protected final String blockV1Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy8 = this.lineSeparator;
	protected final String spacer8 = " ";
	protected final String blockV2Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      int _v2_xjal = ").toString();
	protected final String lineSeparatorCopy9 = this.lineSeparator;
	protected final String spacer9 = " ";
	/**
	 * Leaves the setupSpace argument list open after ", ". closeParenBlockEnd supplies " );" and
	 * the closing brace of the block opened by blockXYStart.
	 */
	protected final String setupSpaceV1V2Start = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setupSpace( _x_xjal, _y_xjal, _v1_xjal, _v2_xjal, ").toString();
	protected final String closeParenBlockEnd = new StringBuilder(" );").append(this.lineSeparator).append("    }").toString();
	protected final String setupSpaceStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupSpace( ").toString();
	protected final String closeParenSemi8 = " );";
	/**
	 * Declares _v1_xjal without a value. The code placed before enableStepsBlock must assign it,
	 * or the generated method fails Java's definite-assignment check.
	 */
	protected final String blockV1Decl = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal;").toString();
	/**
	 * Closes the block opened by blockV1Decl, after passing _v1_xjal to enableSteps.
	 */
	protected final String enableStepsBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append("      enableSteps( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String disableStepsCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    disableSteps();").toString();
	protected final String setNetworkUserDefinedCall = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setNetworkUserDefined();").toString();
	protected final String blockV1Assign = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal = ").toString();
	protected final String lineSeparatorCopy10 = this.lineSeparator;
	protected final String spacer10 = " ";
	protected final String setNetworkRandomBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkRandom( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockV1Assign2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      double _v1_xjal = ").toString();
	protected final String lineSeparatorCopy11 = this.lineSeparator;
	protected final String spacer11 = " ";
	protected final String setNetworkAllInRangeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkAllInRange( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	/**
	 * _v1_xjal is int here and in the small-world and scale-free blocks, but double in the random
	 * and all-in-range blocks. The inserted expression must fit the declared type.
	 */
	protected final String blockIntV1Assign = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy12 = this.lineSeparator;
	protected final String spacer12 = " ";
	protected final String setNetworkRingLatticeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkRingLattice( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockIntV1Assign2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy13 = this.lineSeparator;
	protected final String spacer13 = " ";
	protected final String blockV2DoubleAssign = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      double _v2_xjal = ").toString();
	protected final String lineSeparatorCopy14 = this.lineSeparator;
	protected final String spacer14 = " ";
	protected final String setNetworkSmallWorldBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkSmallWorld( _v1_xjal, _v2_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String blockIntV1Assign3 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    {").append(this.lineSeparator).append("      int _v1_xjal = ").toString();
	protected final String lineSeparatorCopy15 = this.lineSeparator;
	protected final String spacer15 = " ";
	protected final String setNetworkScaleFreeBlock = new StringBuilder(String.valueOf(this.lineSeparator)).append(";").append(this.lineSeparator).append("      setNetworkScaleFree( _v1_xjal );").append(this.lineSeparator).append("    }").toString();
	protected final String setLayoutTypeStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setLayoutType( ").toString();
	protected final String closeParenSemi9 = " );";
	protected final String commentBeforeSetupParams = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String setupParametersStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupParameters_").toString();
	protected final String xjalOpenParen = "_xjal( ";
	/**
	 * Ends the setupParameters call with a null last argument and starts doBeforeCreate on the
	 * next line. With name n and argument a the output reads "setupParameters_n_xjal( a, null );"
	 * then "doBeforeCreate_n_xjal( a, null );".
	 */
	protected final String nullCloseDoBeforeCreate = new StringBuilder(", null );").append(this.lineSeparator).append("    doBeforeCreate_").toString();
	protected final String xjalOpenParen2 = "_xjal( ";
	protected final String nullClose = ", null );";
	protected final String indentFourI = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String createAsEmbeddedCall = ".createAsEmbedded();";
	protected final String commentBeforeMap = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourJ2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart = ".map( ";
	protected final String closeParenSemi10 = " );";
	protected final String indentFourK2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart2 = ".map( ";
	protected final String closeParenSemi11 = " );";
	protected final String tabCommentBeforeMap = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t // ").toString();
	protected final String indentFourL = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String connectCallStart = ".connect( ";
	protected final String closeParenSemi12 = " );";
	protected final String indentFourM2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart3 = ".map( ";
	protected final String closeParenSemi13 = " );";
	protected final String indentFourN = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String mapCallStart4 = ".map( ";
	protected final String dotSep4 = ".";
	protected final String closeParenSemi14 = " );";
	protected final String commentBeforeSetEnv = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String spaceCommentSlash = " // ";
	protected final String commentBeforeError = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourO = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String setEnvironmentCall = ".setEnvironment( this );";
	/**
	 * The population name lands inside a Java string literal. It must not contain an unescaped
	 * double quote or backslash, or the generated source will not compile.
	 */
	protected final String errorPopulationStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    error(\"Population ").toString();
	protected final String errorPopulationEnd = " is configured to be initialized from not existing database table\");";
	protected final String indentFourP = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	/**
	 * The intersection cast with Serializable makes the lambda serializable. Supplier is written
	 * fully qualified, but ResultSet and Serializable are not, so the generated file needs imports
	 * for both. fillFromTableEnd closes the TableInput after the lambda body and passes null as
	 * its next argument.
	 */
	protected final String fillFromTableStart = ".fillFromTable( new TableInput( this, (java.util.function.Supplier<ResultSet> & Serializable) () -> ";
	protected final String fillFromTableEnd = "), null";
	/**
	 * Adds a second lambda that reads the named column as Integer. The column name goes inside the
	 * quotes, before integerClassEnd.
	 */
	protected final String lambdaValueStart = new StringBuilder(",").append(this.lineSeparator).append("        _t -> _t.getValue( \"").toString();
	protected final String integerClassEnd = "\", Integer.class )";
	protected final String trueFalseArgs = ", true, false );";
	/**
	 * The loop fixes the names i and _a. With list L, type T and name n it emits: for ( int i = 0;
	 * i < L.size(); i++ ) { T _a = L.get(i); setupParameters_n_xjal( _a, i, null );
	 * doBeforeCreate_n_xjal( _a, i, null ); _a.createAsEmbedded(); }
	 */
	protected final String forLoopStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    for ( int i = 0; i < ").toString();
	protected final String sizeLoopEnd = ".size(); i++ ) {";
	protected final String indentSixB2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("      ").toString();
	protected final String underscoreAssign = " _a = ";
	protected final String getIndexStart = new StringBuilder(".get(i); ").append(this.lineSeparator).append("      setupParameters_").toString();
	protected final String xjalIndexArgs = new StringBuilder("_xjal( _a, i, null );").append(this.lineSeparator).append("      doBeforeCreate_").toString();
	/**
	 * Closes the loop body opened by sizeLoopEnd after creating the element as embedded.
	 */
	protected final String xjalIndexArgsEnd = new StringBuilder("_xjal( _a, i, null );").append(this.lineSeparator).append("      _a.createAsEmbedded();").append(this.lineSeparator).append("    }").toString();
	protected final String indentFourQ2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String executeAndMapCall = ".executeAndMap( false );";
	/**
	 * The inserted text must be a type name, since ".class" follows it.
	 */
	protected final String setupInitialConditionsStart = new StringBuilder(String.valueOf(this.lineSeparator)).append("    setupInitialConditions_xjal( ").toString();
	protected final String classCallEnd = ".class );";
	protected final String commentBeforeStoreSample = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourR = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String storeSampleCall = ".storeSample();";
	protected final String commentBeforeX = new StringBuilder(String.valueOf(this.lineSeparator)).append("    // ").toString();
	protected final String indentFourS = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	/**
	 * From here the fragments repeat the text of the run that starts at setSearchBoundsStart, in
	 * the same order. A change to one run's text does not carry over to the other.
	 */
	protected final String setSearchBoundsStart2 = ".setSearchBounds( ";
	protected final String commaSearch2 = ", ";
	protected final String commaSearch3 = ", ";
	protected final String commaSearch4 = ", ";
	protected final String closeParenSemi15 = " );";
	protected final String tabAlt = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssign22 = " = new ";
	protected final String openParen23 = "(";
	protected final String quoteComma2 = ", \"";
	protected final String quoteComma3 = "\", ";
	protected final String closeParenSemi16 = ");";
	protected final String tabAlt2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t").toString();
	protected final String newAssign3 = " = new ";
	protected final String thisQuote3 = "(this, \"";
	protected final String quoteComma4 = "\", ";
	protected final String commaArg14 = ", ";
	protected final String commaArg15 = ", ";
	protected final String commaArg16 = ", ";
	protected final String commaArg17 = ", ";
	protected final String commaArg18 = ", ";
	protected final String commaArg19 = ", ";
	protected final String commaArg20 = ", ";
	protected final String commaArg21 = ", ";
	protected final String commaArg22 = ", ";
	protected final String commaArg23 = ", ";
	protected final String closeParenSemi17 = ");";
	protected final String indentFourT2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String newAssign4 = " = new ";
	protected final String thisQuote4 = "(this, \"";
	protected final String quoteComma5 = "\", ";
	protected final String commaArg24 = ", ";
	protected final String commaArg25 = ", ";
	protected final String commaArg26 = ", ";
	protected final String closeParenTabs2 = ");  \t\t\t";
	protected final String tabUnderscore2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_").toString();
	protected final String xjalAssign2 = "_xjal = ";
	protected final String semicolon25 = ";";
	protected final String createPersistentElementsStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    _createPersistentElements").toString();
	protected final String xjalCall = "_xjal();";
	protected final String initializeStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("\t_initialize_").toString();
	protected final String xjalCall2 = "_xjal();";
	protected final String indentFourU = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall3 = ".initialize();";
	protected final String indentFourV = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String initializeCall4 = ".initialize();";
	protected final String indentFourW2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    ").toString();
	protected final String assignUnderscore2 = " = _";
	protected final String xjalCall3 = "_xjal();";
	protected final String presentationGroupStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation = new ShapeTopLevelPresentationGroup( ").toString();
	protected final String presentationGroupArgs2 = ".this, true, 0, 0, 0, 0 ";
	protected final String presentationInitializeStart2 = new StringBuilder(String.valueOf(this.lineSeparator)).append("    presentation.initialize_xjal( false, false ").toString();
	protected final String commaPres3 = ", ";
	protected final String commaPres4 = ", ";
    protected final String defaultLightComment2 = (lineSeparator) + "      // default light";
    protected final String indentSix5 = (lineSeparator) + "      ";
    protected final String nullFalseTrueArgs2 = "( null, false, true )";
    protected final String argsEndA = " );";
    protected final String setBackgroundColorPrefix = (lineSeparator) + "    presentation.getConfiguration3D().setBackgroundColor( ";
    /**
     * Several fields hold identical text, such as the argsEnd and indentFour groups. Each is a
     * separate field, so editing one leaves the others unchanged.
     */
    protected final String argsEndB = " );";
    protected final String setGridColorPrefix2 = (lineSeparator) + "    presentation.getConfiguration3D().setGridColor( ";
    protected final String argsEndC = " );";
    protected final String indentFour = (lineSeparator) + "    ";
    protected final String setCameraCall2 = ".setCamera( ";
    protected final String argSeparatorA = ", ";
    protected final String newCamera3DPrefix = "new Camera3D( ";
    protected final String argSeparatorB = ", ";
    protected final String camera300Args = ", 300, ";
    protected final String argSeparatorC = ", ";
    protected final String cameraTailArgs = " ), false";
    protected final String argsEndD = " );";
    protected final String indentFourB2 = (lineSeparator) + "    ";
    protected final String setValueToDefaultCall2 = ".setValueToDefault();";
    protected final String closeBlockTwo = (lineSeparator) + "  }";
    protected final String lineBreak55 = lineSeparator;
    protected final String indentTwo3 = (lineSeparator) + "  ";
    protected final String doAfterCreateHeader = (lineSeparator) + "  public void doAfterCreate() {";
    protected final String pairedPortOpenA = (lineSeparator) + "    {" + (lineSeparator) + "      MarkupPort _p = ";
    protected final String lineBreakB = lineSeparator;
    protected final String spaceB2 = " ";
    protected final String indentSixB = (lineSeparator) + "      ";
    protected final String setPairedPortCloseA = ".setPairedPort( _p );" + (lineSeparator) + "\t}";
    protected final String pairedPortOpenB = (lineSeparator) + "    {" + (lineSeparator) + "      MarkupPort _p = ";
    protected final String lineBreakC = lineSeparator;
    protected final String spaceC = " ";
    protected final String semicolonLineB = (lineSeparator) + ";";
    protected final String indentSixC = (lineSeparator) + "      ";
    protected final String setPairedPortCloseB = ".setPairedPort( _p );" + (lineSeparator) + "\t}";
    protected final String tabLine = "\t" + (lineSeparator) + "\t";
    protected final String initializeLiftLandingsCall = ".initializeLiftLandings();";
    protected final String closeBlockLine = (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoB = (lineSeparator) + "  ";
    /**
     * Ends inside a line comment. Text appended next stays part of that comment until a fragment
     * starts a new line.
     */
    protected final String setupExtHeader = (lineSeparator) + "  public void setupExt_xjal(AgentExtension _ext) {" + (lineSeparator) + "    // ";
    /**
     * In the generated test, tryExt(...) instanceof ExtWithSpaceType is false when tryExt returns
     * null. The speed is therefore applied when no spatial-metrics extension is registered yet, or
     * when the registered one lacks a space type.
     */
    protected final String spatialMetricsExtCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentWithSpatialMetrics && _ext instanceof ExtWithSpaceType && !(tryExt(ExtAgentWithSpatialMetrics.class) instanceof ExtWithSpaceType) ) {" + (lineSeparator) + "      double _speed;";
    protected final String setSpeedCall = (lineSeparator) + "      ((ExtAgentWithSpatialMetrics) _ext).setSpeed( _speed, ";
    protected final String setSpeedClose = " );" + (lineSeparator) + "    }";
    /**
     * The generated block runs only for the first ExtEntity. Once one is registered, tryExt
     * returns non-null and later ones are skipped.
     */
    protected final String entityExtCheck = (lineSeparator) + "    if ( _ext instanceof ExtEntity && tryExt(ExtEntity.class) == null ) {" + (lineSeparator) + "      ExtEntity _e = (ExtEntity) _ext;";
    protected final String lengthDecl = (lineSeparator) + "      double _length;";
    protected final String setLengthPrefix = (lineSeparator) + "\t  _e.setLength( _length, ";
    protected final String argsEndE = " );";
    protected final String widthDecl = (lineSeparator) + "\t  double _width;";
    protected final String setWidthPrefix = (lineSeparator) + "\t  _e.setWidth( _width, ";
    protected final String argsEndF = " );";
    protected final String heightDecl = (lineSeparator) + "\t  double _height;";
    protected final String setHeightPrefix = (lineSeparator) + "\t  _e.setHeight( _height, ";
    protected final String argsEndG = " );";
    protected final String closeBlockThree = (lineSeparator) + "    }";
    protected final String spatialHorizontalRotationCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentWithSpatialMetrics && tryExt(ExtAgentWithSpatialMetrics.class) == null ) {" + (lineSeparator) + "      ExtAgentWithSpatialMetrics _e = (ExtAgentWithSpatialMetrics) _ext;" + (lineSeparator) + "      _e.setAutomaticHorizontalRotation( ";
    protected final String horizontalRotationClose = " );" + (lineSeparator) + "    }";
    protected final String continuousVerticalRotationCheck = (lineSeparator) + "    if ( _ext instanceof ExtAgentContinuous && tryExt(ExtAgentContinuous.class) == null ) {" + (lineSeparator) + "      ExtAgentContinuous _e = (ExtAgentContinuous) _ext;" + (lineSeparator) + "      _e.setAutomaticVerticalRotation( ";
    protected final String verticalRotationClose = " );" + (lineSeparator) + "    }";
    protected final String closeBlockFour = (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoC = (lineSeparator) + "  ";
    /**
     * The generated doStart calls super.doStart() before any per-element start calls that are
     * appended after it.
     */
    protected final String doStartHeader = (lineSeparator) + "  public void doStart() {" + (lineSeparator) + "    super.doStart();";
    protected final String indentFourC = (lineSeparator) + "    ";
    protected final String startCallA = ".start();";
    protected final String indentFourD = (lineSeparator) + "    ";
    protected final String startCallB = ".start();";
    protected final String indentFourE3 = (lineSeparator) + "    ";
    protected final String startCallC = ".start();";
    protected final String applyNetworkCall = (lineSeparator) + "    applyNetwork();";
    protected final String applyLayoutCall = (lineSeparator) + "    applyLayout();";
    protected final String applyNetworkCallB = (lineSeparator) + "    applyNetwork();";
    /**
     * The expression inserted between header and tail must be iterable as Agent in the generated
     * code.
     */
    protected final String embeddedLoopHeader = (lineSeparator) + "    for (Agent embeddedObject : ";
    protected final String embeddedLoopTail = ") {" + (lineSeparator) + "      embeddedObject.startAsEmbedded();" + (lineSeparator) + "    }";
    protected final String indentFourF = (lineSeparator) + "    ";
    protected final String startAsEmbeddedCall = ".startAsEmbedded();";
    protected final String closeBlockFive = (lineSeparator) + "  }" + (lineSeparator) + " ";
    protected final String indentTwoD = (lineSeparator) + "  ";
    protected final String onStartupHeader = (lineSeparator) + "  public void onStartup() {" + (lineSeparator) + "    super.onStartup();" + (lineSeparator) + "    ";
    protected final String lineBreakD = lineSeparator;
    protected final String spaceD2 = " ";
    protected final String closeBlockSix = (lineSeparator) + "  }";
    protected final String javadocNote = "<br>" + (lineSeparator) + "   * <em>This method isn't designed to be called by user and may be removed in future releases.</em>" + (lineSeparator) + "   */";
    protected final String indentTwoE = (lineSeparator) + "  ";
    protected final String setupPlainVariablesHeader = (lineSeparator) + "  public void setupPlainVariables_xjal() {";
    protected final String superSetupPlainVariablesCall = (lineSeparator) + "    super.setupPlainVariables_xjal();";
    protected final String setupPlainVariablesPrefix2 = (lineSeparator) + "    setupPlainVariables_";
    /**
     * Closes the generated setupPlainVariables_xjal() and opens the Javadoc of the next method in
     * one fragment. The name suffix inserted before it must form a valid identifier with the
     * "setupPlainVariables_" prefix.
     */
    protected final String setupPlainVariablesSuffix2 = "_xjal();" + (lineSeparator) + "  }" + (lineSeparator) + (lineSeparator) + "  /**" + (lineSeparator) + "   * ";
    protected final String javadocNoteB = "<br>" + (lineSeparator) + "   * <em>This method isn't designed to be called by user and may be removed in future releases.</em>" + (lineSeparator) + "   */";
    protected final String indentTwoF = (lineSeparator) + "  ";
    protected final String privateSetupPlainVariablesHeader = (lineSeparator) + "  private void setupPlainVariables_";
    protected final String setupPlainVariablesTail = "_xjal() {";
    protected final String indentFourG3 = (lineSeparator) + "    ";
    protected final String assignOperator4 = " = ";
    protected final String lineBreakE = lineSeparator;
    protected final String spaceE2 = " ";
    protected final String semicolonLineC = (lineSeparator) + ";";
    protected final String closeBlockSeven = (lineSeparator) + "  }" + lineSeparator + (lineSeparator) + "  // ";
    protected final String dashedSeparator = " -----------------------------------------------------";
    protected final String publicMethodPrefix = (lineSeparator) + "  public ";
    protected final String getPrefix = " get_";
    protected final String emptyMethodOpen = "() {";
    /**
     * The generated accessor first returns the direct owner when it has the requested type.
     */
    protected final String ownerCheckHeader = (lineSeparator) + "    {" + (lineSeparator) + "      Agent owner = getOwner();" + (lineSeparator) + "      if ( owner instanceof ";
    protected final String ownerCastReturn = " ) return (";
    protected final String ownerCastClose = ") owner;" + (lineSeparator) + "    }";
    protected final String blockOpen2 = (lineSeparator) + "    {";
    protected final String indentSixD = (lineSeparator) + "      ";
    /**
     * Otherwise it asks another accessor and returns that result when it is not null. If both
     * steps fail, returnNullTail makes it return null.
     */
    protected final String ownerAccessorDecl = " ownerAccessor = get_";
    protected final String ownerAccessorCheck = "();" + (lineSeparator) + "      if (ownerAccessor != null) {";
    protected final String indentEightA = (lineSeparator) + "        ";
    protected final String ownerDecl = " owner = ownerAccessor.get_";
    protected final String ownerReturnTail = "();" + (lineSeparator) + "        if (owner != null) return owner;" + (lineSeparator) + "      }" + (lineSeparator) + "    }";
    protected final String returnNullTail = (lineSeparator) + "    return null;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String javadocStartB = (lineSeparator) + "  /**" + (lineSeparator) + "   * ";
    /**
     * Fields emitted with this prefix are transient, so default Java deserialization leaves them
     * at null, false or zero. readObjectHeader together with assignNewPrefix can recreate them.
     */
    protected final String transientFieldPrefix = (lineSeparator) + "   */" + (lineSeparator) + "  @MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)" + (lineSeparator) + "  public transient ";
    protected final String spaceF2 = " ";
    protected final String semicolonLineD = ";" + (lineSeparator);
    /**
     * The generated method tolerates a null list from super by starting a new LinkedList. The
     * generated file must therefore be able to resolve LinkedList and List.
     */
    protected final String getEmbeddedObjectsHeader = (lineSeparator) + "  public List<Object> getEmbeddedObjects() {" + (lineSeparator) + "    List<Object> list = super.getEmbeddedObjects();" + (lineSeparator) + "    if (list == null) {" + (lineSeparator) + "      list = new LinkedList<Object>();" + (lineSeparator) + "    }";
    protected final String listAddPrefix2 = (lineSeparator) + "    list.add( ";
    protected final String argsEndH = " );";
    protected final String returnListTail = (lineSeparator) + "    return list;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String populationReturnPrefix = (lineSeparator) + "  public AgentList<? extends ";
    protected final String getPopulationBody = "> getPopulation() {" + (lineSeparator) + "    return (AgentList<? extends ";
    protected final String getPopulationTail = ">) super.getPopulation();" + (lineSeparator) + "  }" + (lineSeparator) + (lineSeparator) + "  public List<? extends ";
    protected final String agentsInRangeHeader = "> agentsInRange( double distance ) {" + (lineSeparator) + "    return (List<? extends ";
    protected final String agentsInRangeTail = ">) super.agentsInRange( distance );" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String overrideAnnotationB = (lineSeparator) + "  @Override";
    protected final String indentTwoG = (lineSeparator) + "  ";
    protected final String isLoggingToDBTypeMethod = (lineSeparator) + "  public boolean isLoggingToDB(LoggingType loggingType) {" + (lineSeparator) + "    return false;" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String overrideAnnotationC = (lineSeparator) + "  @Override";
    protected final String indentTwoH = (lineSeparator) + "  ";
    protected final String isLoggingToDBEventHeader = (lineSeparator) + "  public boolean isLoggingToDB(EventOriginator _e) {";
    /**
     * The generated isLoggingToDB returns false for each excluded event originator and defers to
     * super for all others.
     */
    protected final String eventNullCheckA = (lineSeparator) + "    if ( _e == ";
    protected final String eventNullCheckAEnd = " ) return false;";
    protected final String eventNullCheckB = (lineSeparator) + "    if ( _e == ";
    protected final String eventNullCheckBEnd = " ) return false;";
    protected final String eventInstanceCheck = (lineSeparator) + "    if ( _e instanceof ";
    protected final String eventInstanceCheckEnd = " ) return false;";
    protected final String superIsLoggingToDBCall = (lineSeparator) + "    return super.isLoggingToDB( _e );" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String commentPrefixA = (lineSeparator) + "  // ";
    protected final String onChangeHeader = " -------------------------------------" + (lineSeparator) + "  public void onChange() {" + (lineSeparator) + "    super.onChange();";
    protected final String indentFourH = (lineSeparator) + "    ";
    protected final String onChangeCall = ".onChange();";
    protected final String indentFourI2 = (lineSeparator) + "    ";
    protected final String onChangeCallB = ".onChange();";
    protected final String closeBlockEight = (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoI = (lineSeparator) + "  ";
    protected final String onDestroyHeader = (lineSeparator) + "  public void onDestroy() {";
    protected final String indentFourJ = (lineSeparator) + "    ";
    protected final String onDestroyCall = ".onDestroy();";
    protected final String indentFourK = (lineSeparator) + "    ";
    protected final String onDestroyCallB = ".onDestroy();";
    protected final String indentFourL2 = (lineSeparator) + "    ";
    protected final String onDestroyCallC = ".onDestroy();";
    protected final String indentFourM = (lineSeparator) + "    ";
    protected final String onDestroyCallD = ".onDestroy();";
    protected final String indentFourN2 = (lineSeparator) + "    ";
    protected final String onDestroyCallE = ".onDestroy();";
    protected final String indentFourO2 = (lineSeparator) + "    ";
    protected final String onDestroyCallF = ".onDestroy();";
    /**
     * Inserted text must be iterable as Agent. Each element gets onDestroy() before the owner
     * finishes its own teardown.
     */
    protected final String onDestroyLoopHeader = (lineSeparator) + "    for (Agent _item : ";
    protected final String onDestroyLoopTail = ") {" + (lineSeparator) + "      _item.onDestroy();" + (lineSeparator) + "    }";
    protected final String commentPrefixB = (lineSeparator) + "    // ";
    protected final String unregisterAgentCall = (lineSeparator) + "    getEngine().unregisterAgentWithEquations( this );";
    protected final String commentPrefixC = (lineSeparator) + "    // ";
    protected final String unregisterDelayPrefix = (lineSeparator) + "    getEngine().unregisterDelay( ";
    protected final String unregisterDelayEnd = " );";
    protected final String commentPrefixD = (lineSeparator) + "    // ";
    protected final String indentFourP2 = (lineSeparator) + "    ";
    protected final String lineBreakF = lineSeparator;
    protected final String spaceG = " ";
    protected final String indentFourQ = (lineSeparator) + "    ";
    protected final String destroyCall = ".destroy();";
    protected final String indentFourR2 = (lineSeparator) + "    ";
    protected final String closeCall = ".close();";
    protected final String indentFourS2 = (lineSeparator) + "    ";
    protected final String writeFileCall = ".writeFile();";
    protected final String indentFourT = (lineSeparator) + "    ";
    protected final String forEachPrefix = ".forEach( ";
    protected final String methodRefSeparator = "::";
    protected final String forEachEnd = " );";
    protected final String indentFourU2 = (lineSeparator) + "    ";
    protected final String dotSeparator = ".";
    protected final String emptyCallEnd = "();";
    protected final String commentPrefixE = (lineSeparator) + "  // ";
    protected final String dataSetLoopHeader = (lineSeparator) + "    for ( DataSet _d : _ds_";
    protected final String dataSetLoopTail = " ) {" + (lineSeparator) + "  \t  _d.destroyUpdater_xjal();" + (lineSeparator) + "    }";
    protected final String dataSetFieldPrefix = (lineSeparator) + "    _ds_";
    protected final String destroyUpdaterCallA = ".destroyUpdater_xjal();";
    protected final String indentFourV2 = (lineSeparator) + "    ";
    protected final String destroyUpdaterCallB = ".destroyUpdater_xjal();";
    protected final String indentFourW = (lineSeparator) + "    ";
    protected final String destroyUpdaterCallC = ".destroyUpdater_xjal();";
    /**
     * The inserted message lands inside a Java string literal in the generated code, so quotes and
     * backslashes in it must already be escaped.
     */
    protected final String logToDBPrefixA = (lineSeparator) + "    logToDB( ";
    protected final String logToDBSeparatorA = ", \"";
    protected final String logToDBEndA = "\" );";
    protected final String logToDBPrefixB = (lineSeparator) + "    logToDB( ";
    protected final String logToDBSeparatorB = ", \"";
    protected final String logToDBSeparatorC = " : ";
    protected final String logToDBEndB = "\" );";
    /**
     * super.onDestroy() is emitted last, after all per-element cleanup, and the same fragment
     * closes the method body.
     */
    protected final String superOnDestroyBlock = (lineSeparator) + "    super.onDestroy();" + (lineSeparator) + "  }" + (lineSeparator);
    protected final String indentTwoJ = (lineSeparator) + "  ";
    /**
     * The generated doFinish calls super.doFinish() first, then the per-element doFinish calls
     * appended after it.
     */
    protected final String doFinishHeader = (lineSeparator) + "  @Override" + (lineSeparator) + "  public void doFinish() {" + (lineSeparator) + "    super.doFinish();";
    protected final String indentFourX = (lineSeparator) + "    ";
    protected final String doFinishCall = ".doFinish();";
    protected final String doFinishLoopHeader = (lineSeparator) + "    for (Agent _item : ";
    protected final String doFinishLoopTail = ") {" + (lineSeparator) + "      _item.doFinish();" + (lineSeparator) + "    }";
    protected final String updatePrefix = (lineSeparator) + "    update_";
    protected final String updateCallEnd = "();";
    protected final String closeBlockNine = (lineSeparator) + "  }" + (lineSeparator);
    protected final String commentPrefixF = (lineSeparator) + "  // ";
    protected final String lineBreakG = lineSeparator;
    protected final String lineBreakH = lineSeparator;
    protected final String spaceH2 = " ";
    protected final String commentPrefixG = (lineSeparator) + "  // ";
    /**
     * The generated readObject calls defaultReadObject() before anything else. Java serialization
     * requires this before the stream's default field data can be read, and the fragments appended
     * after it rely on the fields it restores.
     */
    protected final String readObjectHeader = (lineSeparator) + lineSeparator + "  private void readObject(java.io.ObjectInputStream _stream) throws java.io.IOException, ClassNotFoundException {" + (lineSeparator) + "    _stream.defaultReadObject();";
    protected final String indentFourY = (lineSeparator) + "    ";
    protected final String assignNewPrefix = " = new ";
    protected final String newCallEnd = "();";
    protected final String closeBlockTen = (lineSeparator) + "  }";
    protected final String lineBreakI = lineSeparator;
    protected final String lineBreakJ = lineSeparator;
    /**
     * Closes the generated class body. It must be the last fragment written for a class.
     */
    protected final String classEnd = (lineSeparator) + "}";
    protected final String lineBreakK = lineSeparator;

	// Lazily built maps from enum ordinals to switch case numbers
    private static int[] databaseTypeOrdinals;
    private static int[] lookupTable2;
    private static int[] lookupTable3;
    private static int[] lookupTable4;
    private static int[] lookupTable5;
    private static int[] agentInitialLocationOrdinals;
    private static int[] lookupTable7;
    private static int[] customDistributionTypeOrdinals;
    private static int[] customDistributionDefinitionTypeOrdinals;
    private static int[] codeInjectionPointOrdinals;
    private static int[] lookupTable11;
    private static int[] lookupTable12;
    private static int[] initializationDatabaseTypeOrdinals;
    private static int[] embeddedObjectInitializationTypeOrdinals;

    /**
     * Builds an instance whose fragments use the given separator instead of the platform one. For
     * example, passing "\n" makes indentFour equal to "\n" followed by four spaces. Passing null
     * gives the platform default. The override is cleared straight after construction, so later
     * plain instances are not affected.
     */
    public synchronized static CodeTemplates forLineSeparator(String testLineSeparator) {
        // Must be set before the constructor runs, because the fragment fields read it only while
        // being initialized.
        lineSeparatorOverride = testLineSeparator;
        CodeTemplates codeTemplates = new CodeTemplates();
        lineSeparatorOverride = null;
        return codeTemplates;
    }

    @Override
    protected String getLineSeparator() {
        return lineSeparator;
    }

    /**
     * Writes the creation of a shape of a container (the agent type's and the experiments' writers
     * call it for each shape): a shape of a kind written (appendShapes) is made with its static
     * properties; a replicated shape, outside the method making its copies, is a ReplicatedShape of
     * the element's engine class
     * whose count, shapes and dynamic properties come from the element's _name_Replication(),
     * _name_createShapeWithStaticProperties_xjal and _name_SetDynamicParams_xjal methods. The text
     * holds no user code, so no code place is added to places. The engine's ReplicatedShape
     * creates a shape from its index alone, so the fragments' agent argument is left out.
     */
    public String generate(OMAbstractContainerElement container, IGenericParamHolder<OMEmbeddedObject> genericParamHolder,
            OMAbstractGraphicalElement element, List<ICodePlace> places, String shapeObtainCode, boolean appendGeneratedCodePlace,
            boolean refToNewInstanceMethod, String codePlaceLabel, IModelGenerationContext context) {
        String name = element.getName(), type = ModelCodegenUtils.getShapeClassNameWithHolder(element, genericParamHolder);
        if (!(element instanceof IReplicatable r && ModelUtilities.isReplicated(r)) || appendGeneratedCodePlace) {
            // a shape made with its static properties: into the variable, declared when appendGeneratedCodePlace (a
            // replicated shape's copy, which its ReplicatedShape sets); its properties given as code set by its
            // _SetDynamicParams_xjal when refToNewInstanceMethod
            if (!isWrittenShape(element)) {
                return "";
            }
            StringBuffer code = new StringBuffer(indent28).append(appendGeneratedCodePlace ? type + " " : "").append(shapeObtainCode).append(newAssign).append(type).append("( ");
            appendStaticShapeArguments(code, ((OMAbstractModelElement) container).getName(), (OMAbstractShape) element);
            code.append(" )");
            if (refToNewInstanceMethod) {
                code.append(" {").append(LS).append("      @Override").append(LS).append("      public void updateDynamicProperties() {").append(LS).append("        _")
                        .append(name).append("_SetDynamicParams_xjal( this );").append(LS)
                        .append("        super.updateDynamicProperties();").append(LS).append("      }").append(LS).append("    }");
            }
            return code.append(semicolon83).toString();
        }
        return new StringBuilder().append(indent29).append(name).append(replicatedShapeNew).append(type).append(replicatedShapeClassStart)
                .append(type).append(getShapeClassBody).append(type).append(getReplicationStart).append(name).append(replicationEnd2)
                .append(overrideMethodHeader).append(type).append(createShapeMethodName2).append(indexParamDecl)
                .append(bodyIndent).append(type).append(engineVarAssign).append(name).append(createShapeWithStaticCall)
                .append(indexArgCall).append(returnShapeEnd2).append(setDynamicHeader).append(type).append(setDynamicBodyStart).append(name)
                .append(setDynamicParamsCall).append(anonymousClassEnd3).toString();
    }

    /**
     * The class must not be null. The assert only fires with assertions enabled; otherwise
     * getModel() fails on a null argument. The markers list and sourceVersion are handed to
     * generateForModel unchanged.
     */
    public String generate(ActiveObjectClass activeObjectClass, ModelDescription validationConfig, List<ISourceMarker> markers, long sourceVersion) {
        assert activeObjectClass != null;
        return generateForModel(activeObjectClass.getModel(), activeObjectClass, validationConfig, markers, sourceVersion);
    }
	private static int[] queryMappingTypeOrdinals;
	private static int[] textFileTypeOrdinals;
	private static int[] messageFilterTypeOrdinals;
	private static int[] triggerOrdinals;
	private static int[] statisticsTypeOrdinals;
	private static int[] spaceTypeOrdinals;
	private static int[] networkTypeOrdinals;

	/**
	 * Each table is built on first call and cached. There is no locking, so two threads may both
	 * build it. Every build has the same contents and the last write wins, so callers see equal
	 * tables either way.
	 */
	static int[] databaseTypeSwitchTable() {
		int[] table = CodeTemplates.databaseTypeOrdinals;
		if (table != null) {
			return table;
		}
		// Sized from values() when the method runs, so every current ordinal is a valid index.
		// Constants given no number below keep 0, which matches no case number, so they fall to a
		// switch's default branch.
		int[] is = new int[DatabaseTypeEnum.values().length];
		// Each constant is looked up on its own. If one no longer exists when this runs, only its
		// entry is skipped and the rest still get their numbers.
		try {
			is[DatabaseTypeEnum.EXCEL_ACCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[DatabaseTypeEnum.MS_SQL_SERVER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[DatabaseTypeEnum.OTHER.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Stored only once fully filled, so the cached reference never points at a half-built
		// table.
		CodeTemplates.databaseTypeOrdinals = is;
		return is;
	}

	static int[] queryMappingTypeSwitchTable() {
		int[] table = CodeTemplates.queryMappingTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[QueryMappingTypeEnum.values().length];
		try {
			is[QueryMappingTypeEnum.ACTIVE_OBJECT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[QueryMappingTypeEnum.COLLECTION.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.queryMappingTypeOrdinals = is;
		return is;
	}

	static int[] textFileTypeSwitchTable() {
		int[] table = CodeTemplates.textFileTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[TextFileTypeEnum.values().length];
		try {
			is[TextFileTypeEnum.FILE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[TextFileTypeEnum.URL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.textFileTypeOrdinals = is;
		return is;
	}

	static int[] messageFilterTypeSwitchTable() {
		int[] table = CodeTemplates.messageFilterTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[MessageFilterTypeEnum.values().length];
		try {
			// Case numbers follow the switch's case order, not the enum's order. Here
			// unconditionally is case 1, equalsTo is 2 and satisfies is 3, whatever their ordinals
			// are.
			is[MessageFilterTypeEnum.equalsTo.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[MessageFilterTypeEnum.satisfies.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[MessageFilterTypeEnum.unconditionally.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.messageFilterTypeOrdinals = is;
		return is;
	}

	static int[] triggerSwitchTable() {
		int[] table = CodeTemplates.triggerOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[TriggerEnum.values().length];
		try {
			// For example, triggerSwitchTable()[TriggerEnum.timeout.ordinal()] is 1 and the entry
			// for arrival is 5. A switch using this table must number its cases to match.
			is[TriggerEnum.arrival.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.condition.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.message.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.rate.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[TriggerEnum.timeout.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.triggerOrdinals = is;
		return is;
	}

	static int[] agentInitialLocationSwitchTable() {
		int[] table = CodeTemplates.agentInitialLocationOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[AgentInitialLocationEnum.values().length];
		try {
			is[AgentInitialLocationEnum.AT_ANIMATION_POSITION.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.LOCATION_NAME.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.NODE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[AgentInitialLocationEnum.XYZ.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.agentInitialLocationOrdinals = is;
		return is;
	}

	static int[] statisticsTypeSwitchTable() {
		int[] table = CodeTemplates.statisticsTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[StatisticsTypeEnum.values().length];
		try {
			is[StatisticsTypeEnum.average.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.count.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.max.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.min.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[StatisticsTypeEnum.sum.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.statisticsTypeOrdinals = is;
		return is;
	}

	static int[] customDistributionTypeSwitchTable() {
		int[] table = CodeTemplates.customDistributionTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[CustomDistributionTypeEnum.values().length];
		try {
			is[CustomDistributionTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionTypeEnum.DISCRETE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionTypeEnum.OPTIONS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.customDistributionTypeOrdinals = is;
		return is;
	}

	static int[] customDistributionDefinitionTypeSwitchTable() {
		int[] table = CodeTemplates.customDistributionDefinitionTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[CustomDistributionDefinitionTypeEnum.values().length];
		try {
			is[CustomDistributionDefinitionTypeEnum.HISTOGRAM.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionDefinitionTypeEnum.PDF.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CustomDistributionDefinitionTypeEnum.SAMPLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.customDistributionDefinitionTypeOrdinals = is;
		return is;
	}

	static int[] codeInjectionPointSwitchTable() {
		int[] table = CodeTemplates.codeInjectionPointOrdinals;
		if (table != null) {
			return table;
		}
		// Same pattern for CodePlacement. A constant added to that enum later gets 0 here
		// until it is given a number below.
		int[] is = new int[CodePlacement.values().length];
		try {
			is[CodePlacement.AFTER_PARAMETERS_IN_CREATE_METHOD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[CodePlacement.BEFORE_PARAMETERS_IN_CLASS_CONSTRUCTOR.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[CodePlacement.BEFORE_START_AFTER_CREATE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.codeInjectionPointOrdinals = is;
		return is;
	}

	static int[] spaceTypeSwitchTable() {
		int[] table = CodeTemplates.spaceTypeOrdinals;
		if (table != null) {
			return table;
		}
		int[] is = new int[SpaceTypeEnum.values().length];
		try {
			is[SpaceTypeEnum.CONTINUOUS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.CONTINUOUS_3D.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.DISCRETE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[SpaceTypeEnum.GIS.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.spaceTypeOrdinals = is;
		return is;
	}

	static int[] networkTypeSwitchTable() {
		int[] table = CodeTemplates.networkTypeOrdinals;
		if (table != null) {
			return table;
		}
		// The six network types use case numbers 1 to 6, each once. A new number must not repeat
		// one already used, or two constants would reach the same case.
		int[] is = new int[NetworkTypeEnum.values().length];
		try {
			is[NetworkTypeEnum.DISTANCE_BASED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.RANDOM.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.RING_LATTICE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.SCALE_FREE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.SMALL_WORLD.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			is[NetworkTypeEnum.USER_DEF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.networkTypeOrdinals = is;
		return is;
	}

	static int[] initializationDatabaseTypeSwitchTable() {
		int[] table = CodeTemplates.initializationDatabaseTypeOrdinals;
		if (table != null) {
			return table;
		}
		// Numbers 1 to 3 are assigned in reverse of the order they appear in the source. Only the
		// number given to each constant matters, not the order of the assignments.
		int[] is = new int[InitializationDatabaseType.values().length];
		try {
			is[InitializationDatabaseType.CHOOSE_RANDOMLY_BASED_ON_WEIGHT_COLUMN.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[InitializationDatabaseType.MULTIPLE_AGENTS_PER_RECORD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			is[InitializationDatabaseType.ONE_AGENT_PER_DATABASE_RECORD.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.initializationDatabaseTypeOrdinals = is;
		return is;
	}

	static int[] embeddedObjectInitializationTypeSwitchTable() {
		int[] table = CodeTemplates.embeddedObjectInitializationTypeOrdinals;
		if (table != null) {
			return table;
		}
		// EMPTY maps to 1 and LOAD_FROM_DATABASE to 3. Renumbering any entry means renumbering the
		// matching case in the switch that reads this table.
		int[] is = new int[EmbeddedObjectInitializationType.values().length];
		try {
			is[EmbeddedObjectInitializationType.EMPTY.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			is[EmbeddedObjectInitializationType.LOAD_FROM_DATABASE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			is[EmbeddedObjectInitializationType.SPECIFIED_NUMBER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		CodeTemplates.embeddedObjectInitializationTypeOrdinals = is;
		return is;
	}

    /**
     * Writes the system dynamics of an agent type as its description orders it: the stocks are the
     * phase vector, integrated by the engine through their derivatives (getRightPart_xjal); the
     * formulas of flows and auxiliary variables are evaluated in their runtime order, the initial
     * values and formulas in the initial order. Only scalar variables are written, and algebraic
     * loops are counted but not solved.
     */
    private void appendEquations(StringBuffer code, CodePlaceWriter places, String name, ModelDescription description) {
        code.append(integrationManagerField).append(overrideAnnotation).append(getIntegrationManagerMethod);
        code.append(overrideAnnotation).append(getDifferentialCountMethod).append(description.getMaxEvents()).append(endMethodIndentA);
        code.append(overrideLineA).append(runtimeAlgebraicCountHeader).append(description.getMaxTransitions()).append(endMethodIndentB);
        code.append(overrideLineB).append(runtimeFormulaCountHeader).append(description.getMaxGuards()).append(endMethodNoIndentA);
        code.append(overrideLineC).append(initialAlgebraicCountHeader).append(description.getMaxTasks()).append(endMethodIndentC);
        code.append(overrideLineD).append(initialFormulaCountHeader).append(description.getMaxResources()).append(endMethodNoIndentB);

        code.append(overrideAnnotation).append(getPhaseVectorMethod);
        for (ExpressionVariable stock : description.getEvents()) {
            code.append(formulaIndent).append("_d_xjal[_d_idx_xjal++] = ").append(stock.getName()).append(";");
        }
        code.append(getPhaseVectorSuper).append(LS);
        code.append(overrideAnnotation).append(putPhaseVectorMethod);
        for (ExpressionVariable stock : description.getEvents()) {
            code.append(formulaIndent).append(stock.getName()).append(" = _d_xjal[_d_idx_xjal++];");
        }
        code.append(putPhaseVectorSuper).append(LS);

        for (PropertyDescriptor d : description.getParameters()) {
            // a stock's formula is its initial value, the others' their formula (or value)
            String formula = d instanceof ExpressionVariable ? ((ExpressionVariable) d).getExpression() : d.getSourceName();
            code.append(assignMethodStart).append(d.getName()).append(formulaMethodTail).append(formulaIndent5).append(d.getName()).append(formulaAssign).append(formulaLineEnd4);
            places.beginPlace(d.getOwner(), d instanceof ExpressionVariable ? ((ExpressionVariable) d).getInitialValueLabel() : d.getTypeName());
            code.append(formula);
            places.endPlace();
            code.append(formulaSpace3).append(formulaSemicolon).append(memberCloseBlock);
        }
        for (ExpressionVariable stock : description.getEvents()) {
            code.append(getterMethodStart).append(stock.getName()).append(derivativeMethodTail).append(derivativeSingleAssign).append(derivativeLineEnd2);
            places.beginPlace(stock.getOwner(), "Expression");
            code.append(stock.getSourceName());
            places.endPlace();
            code.append(derivativeSpace2).append(derivativeSemicolon2).append(derivativeCloseBlock);
        }

        code.append(overrideAnnotation).append(formulasExecuteMethod);
        for (ExternalConnectorSpec formula : description.getGuards()) {
            code.append(formulaIndent8).append(assignPrefix).append(formula.getName()).append(formulaCallTail);
        }
        code.append(formulasExecuteEnd);
        code.append(overrideAnnotation).append(getRightPartMethod);
        for (ExpressionVariable stock : description.getEvents()) {
            code.append(formulaIndent).append("_get_").append(stock.getName()).append("_Derivative_xjal( _d_xjal, _d_idx_xjal++ );");
        }
        code.append(getRightPartSuper);
        code.append(overrideAnnotation).append(assignInitialConditionsMethod);
        for (PropertyDescriptor d : description.getResources()) {
            code.append(assignIndent2).append(assignPrefix2).append(d.getName()).append(formulaCallTail2);
        }
        code.append(formulasEnd);
        code.append(overrideAnnotation).append(setupInitialConditionsMethod).append(name).append(setupInitialBody).append(setupIntegrationBody2).append(setupElseBody2);
    }

    /**
     * Writes an agent type's embedded objects: a single object is a field made by its
     * instantiate_ method with the agent itself; a population is an AgentArrayList class of its own
     * with its add_ and remove_ methods, filled up to its replication count by
     * instantiatePopulations_xjal.
     */
    private void appendEmbeddedObjects(StringBuffer code, CodePlaceWriter places, List<EmbeddedObject> objects) {
        List<EmbeddedObject> populations = new ArrayList<>();
        for (EmbeddedObject eo : objects) {
            String n = eo.getName(), type = eo.getObjectTypeName();
            if (eo.isReplicatedFlag()) {
                populations.add(eo);
                String listType = "_" + n + "_Population";
                code.append(innerClassDeclarationStart).append(listType).append(extendsKeyword2).append("AgentArrayList").append(openAngle).append(type).append(closeAngleBlockOpen);
                code.append(indentFour5).append(listType).append(ownerConstructorBody);
                code.append(publicMethodStart).append(type).append(instantiateAgentSignature).append(n).append(instantiateCallTail);
                code.append(callSetupParametersStart).append(type).append(setupParametersBody).append(n).append(setupParametersTail).append(closeAndIndent4);
                code.append(LS).append("  public ").append(listType).append(' ').append(n).append(assignNew).append(listType).append(thisArgTail).append(LS);
                code.append(LS).append("  public ").append(type).append(addPrefix).append(n).append(addBodyStart).append(n).append(sizeAndIndentation).append(type)
                        .append(resultInstantiateStart).append(n).append(instantiateIndexSuffix).append(indentSpaceTwo).append(n).append(callSetupParamsTail)
                        .append(indentSpaceThree).append(n).append(callCreateTailStart);
                code.append(LS).append("  public boolean remove_").append(n).append(openParenSpace2).append(type).append(removeParamEnd).append(n).append(removeBody).append(LS);
            } else {
                code.append(StringElementAndCommentSeparation).append(type).append(StringElementAndCommentSeparation_space).append(n).append(StringCommentAndElementSeparation_newLine);
            }
            code.append(LS).append("  protected ").append(type).append(instantiatePrefix).append(n).append(instantiateSuffixParen)
                    .append(eo.isReplicatedFlag() ? finalIndexParam : "").append(instantiateBodyStart).append(type).append(resultNewStart).append(type)
                    .append(engineArgs).append(eo.isReplicatedFlag() ? n : nullLiteral2).append(closeParen4).append(semicolonCharTwo);
            if (eo.isReplicatedFlag()) {
                code.append(indentFourThree).append(n).append(addToCall);
            }
            code.append(returnResultBlock);
            // a parameter given no value in the embedded object keeps its default
            code.append(LS).append("  /**").append(setupParamsPrivateStart).append(n).append(xjalParamsStart).append(type).append(" self").append(finalIndexParamTail).append(tableInputParamEnd);
            for (OMParamValue value : eo.getParamValues()) {
                String p = value.getParameter().getName(), text = value.getValue() != null ? ModelCodegenUtils.getCodeValueText(value.getValue()) : null;
                code.append(indentFourFive).append("self.").append(p).append(equalsSignTwo);
                if (hasCode(text)) {
                    places.beginPlace(eo, p);
                    code.append(text);
                    places.endPlace();
                } else {
                    code.append("self").append(underscoreDot).append(p).append(defaultValueSuffix);
                }
                code.append(semicolonCharThree);
            }
            if (eo.isInEnvironment()) {
                code.append(setEnvironmentBody);
            }
            code.append(indentFourFive).append("self.markParametersAreSet();").append(closeAndIndent4);
        }
        code.append(instantiatePopulationsHeader);
        for (EmbeddedObject eo : populations) {
            code.append(countVarStart);
            places.beginPlace(eo, "Replication");
            code.append(ModelCodegenUtils.getCodeValueText(eo.getReplicationCode()));
            places.endPlace();
            code.append(forLoopStart2).append(eo.getName()).append(sizeLoopBody).append(eo.getName()).append(loopEnd);
        }
        code.append(closeAndIndent4);
    }

    /**
     * Writes the set-up of the space, steps and network the agent type's environment gives the agents
     * inside it. An empty code gives the engine's default: a 500 x 500 space, 10 x 10 cells, 2
     * connections per agent, a range of 50, a neighbour link fraction of 0.95, 10 links per new agent.
     */
    private void appendEnvironmentSetup(StringBuffer code, ActiveObjectClass aoc, EnvironmentProperties environment) {
        code.append(commentBeforeSpaceBlock).append("Space, steps and network of the agents inside");
        switch (spaceTypeSwitchTable()[environment.getSpaceType().ordinal()]) {
        case 1:
        case 2:
            code.append(spaceBlockXStart).append(codeOr(environment.getWidthCode(), "500.0")).append(spaceBlockYStart)
                    .append(codeOr(environment.getHeightCode(), "500.0")).append(spaceBlockZStart).append("0.0").append(setupSpaceXyzEnd);
            break;
        case 3:
            code.append(blockXYStart).append(codeOr(environment.getWidthCode(), "500.0")).append(blockYStart)
                    .append(codeOr(environment.getHeightCode(), "500.0")).append(blockV1Start).append(codeOr(environment.getRowsCountCode(), "10"))
                    .append(blockV2Start).append(codeOr(environment.getColumnsCountCode(), "10")).append(setupSpaceV1V2Start)
                    .append(ModelCodegenUtils.getEngineConstant(environment.getNeigborhoodType())).append(closeParenBlockEnd);
            break;
        case 4:
            GISMap map = ModelUtilities.getGISMap(aoc);
            if (map != null) {
                code.append(setupSpaceStart).append(map.getName()).append(closeParenSemi8);
            }
            break;
        }
        code.append(disableStepsCall);
        String connections = codeOr(environment.getConnectionsPerAgentCode(), "2");
        switch (networkTypeSwitchTable()[environment.getNetworkType().ordinal()]) {
        case 1:
            code.append(setNetworkUserDefinedCall);
            break;
        case 2:
            code.append(blockV1Assign).append(connections).append(setNetworkRandomBlock);
            break;
        case 3:
            code.append(blockV1Assign2).append(codeOr(environment.getConnectionsRangeCode(), "50")).append(setNetworkAllInRangeBlock);
            break;
        case 4:
            code.append(blockIntV1Assign).append(connections).append(setNetworkRingLatticeBlock);
            break;
        case 5:
            code.append(blockIntV1Assign2).append(connections).append(blockV2DoubleAssign)
                    .append(codeOr(environment.getNeighborLinkFractionCode(), "0.95")).append(setNetworkSmallWorldBlock);
            break;
        case 6:
            code.append(blockIntV1Assign3).append(codeOr(environment.getMCode(), "10")).append(setNetworkScaleFreeBlock);
            break;
        }
    }

    private String codeOr(String code, String orElse) {
        return hasCode(code) ? code : orElse;
    }

    /**
     * Writes the shapes of an agent type's presentation: the shape ids and handlers (013's ShapeCodeGenerator), a field
     * per shape, the method setting a shape's properties given as code (called as the engine updates the shape), the
     * creation of the shapes with their static properties (_createPersistentElementsBP0_xjal, in the constructor) and
     * of the groups around them (_createPersistentElementsAP0_xjal, in doCreate), and the presentation group. A
     * replicated shape is a ReplicatedShape (generate) of the copies its _Replication() counts, each made by
     * _createShapeWithStaticProperties_xjal. Written are rectangles (also rounded), ovals, lines, texts, images and
     * groups (not replicated), the presentations of single embedded objects, and the point nodes and paths of the agent
     * type's networks (those directly in it or in its levels; a path's segments are its element descriptors), which
     * are its getNetworks(); other kinds of shapes and markup are not yet.
     *
     * @return the elements of the presentation written: the shapes, each group after its shapes, the presentations of
     *         embedded objects, then the networks' nodes and paths
     */
    private List<OMAbstractGraphicalElement> appendShapes(StringBuffer code, CodePlaceWriter places, ActiveObjectClass aoc, OMActiveObjectClass superClass, List<ISourceMarker> markers,
            List<EmbeddedObject> presented) {
        List<OMAbstractShape> shapes = new ArrayList<>();
        for (OMAbstractShape shape : ModelCodegenUtils.getShapes(aoc)) {
            if (isWrittenShape(shape)) {
                shapes.add(shape);
            }
        }
        List<ICodePlace> shapePlaces = new ArrayList<>();
        int offset = code.length();
        StringBuilder members = new StringBuilder(ShapeCodeGenerator.create(lineSeparator).generateShapesCode(aoc, superClass, shapes, List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), shapePlaces, null));
        // the generator lists the embedded agents shown only among the shapes, which the presentations of this object model are not
        int visibleAt = members.indexOf("{", members.indexOf("isEmbeddedAgentPresentationVisible( Agent _a )")) + 1, length = members.length();
        for (EmbeddedObject eo : presented) {
            members.insert(visibleAt, LS + "    if (_a == " + eo.getName() + ") return true;");
        }
        code.append(members);
        // the code places follow the method
        ModelCodegenUtils.shiftMarkerPositions(shapePlaces, 0, offset + members.length() - length);
        markers.addAll(shapePlaces);
        List<OMNetwork> networks = new ArrayList<>(aoc.getNetworks());
        aoc.getLevels().forEach(level -> level.getChildren().stream().filter(OMNetwork.class::isInstance).forEach(n -> networks.add((OMNetwork) n)));
        networks.removeIf(ModelCodegenUtils::isExcludedFromBuild);
        Map<OMNetwork, List<OMAbstractMarkup>> markup = new java.util.LinkedHashMap<>();
        for (OMNetwork network : networks) {
            List<OMAbstractMarkup> elements = new ArrayList<>();
            network.getChildren().stream().filter(e -> e instanceof OMPointNode && !ModelCodegenUtils.isExcludedFromBuild(e)).forEach(e -> elements.add((OMAbstractMarkup) e));
            // a path runs between two of the network's nodes
            network.getChildren().stream().filter(e -> e instanceof OMPath p && p instanceof IConnection c && !ModelCodegenUtils.isExcludedFromBuild(p) && elements.contains(c.getSource())
                    && elements.contains(c.getTarget()))
                    .forEach(e -> elements.add((OMAbstractMarkup) e));
            markup.put(network, elements);
        }
        List<OMAbstractGraphicalElement> written = new ArrayList<>(shapes);
        presented.forEach(eo -> written.add(eo.getPresentation()));
        markup.values().forEach(written::addAll);
        if (written.isEmpty()) {
            appendPresentationMembers(code);
            return written;
        }
        for (EmbeddedObject eo : presented) {
            code.append(protectedPrefix).append("ShapeEmbeddedObjectPresentation").append(space152).append(presentationName(eo)).append(semicolon83);
        }
        for (Map.Entry<OMNetwork, List<OMAbstractMarkup>> network : markup.entrySet()) {
            code.append(protectedPrefix).append(NETWORK_CLASS).append(space152).append(network.getKey().getName()).append(semicolon83);
            for (OMAbstractMarkup element : network.getValue()) {
                code.append(protectedPrefix).append(ModelCodegenUtils.getShapeClassName(element)).append(space152).append(element.getName()).append(semicolon83);
            }
        }
        if (!markup.isEmpty()) {
            code.append(privateArrayFieldPrefix).append("INetwork").append(arrayFieldSuffix).append("getNetworks").append(overrideArrayGetter).append("INetwork").append(arrayType)
                    .append("getNetworks").append(arrayReturnStart).append("getNetworks").append(arrayGetterEnd);
        }
        for (OMAbstractShape shape : shapes) {
            String type = ModelCodegenUtils.getShapeClassName(shape);
            code.append(protectedPrefix).append(ModelUtilities.isReplicated(shape) ? replicatedShapeOpen + type + angleClose2 : type).append(space152).append(shape.getName()).append(semicolon83);
            if (shape instanceof OMText text) {
                code.append(protectedPrefix).append("Font _").append(shape.getName()).append("_Font = new Font( \"").append(text.getFont().getName()).append("\", ")
                        .append(text.getFont().getStyle()).append(", ").append(text.getFont().getSize()).append(" )").append(semicolon83);
            }
        }
        List<OMAbstractShape> dynamic = new ArrayList<>();
        for (OMAbstractShape shape : shapes) {
            String type = ModelCodegenUtils.getShapeClassName(shape);
            boolean replicated = ModelUtilities.isReplicated(shape);
            places.startBlock();
            code.append(docStartD).append(CodegenMessages.INTERNAL_METHOD_COMMENT).append(docEndD).append(indent14).append("@MireMexInternalCodegenAPI")
                    .append(privateVoidShapeDynamicPrefix).append(shape.getName()).append(setDynamicParamsName).append(type).append(shapeParam)
                    .append(replicated ? indexParam : "").append(paramClose);
            boolean visible = hasCode(shape.getVisibleCode());
            if (visible || replicated) {
                // a replicated shape's copies are set by its ReplicatedShape, which calls this method in any case
                places.markBlockUsed();
            }
            if (visible) {
                code.append(LS).append("    boolean _visible = ");
                places.beginPlace(shape, "Visible Code");
                code.append(shape.getVisibleCode()).append(" ");
                places.endPlace();
                code.append(LS).append(";").append(LS).append("    shape.setVisible( _visible );").append(LS).append("    if ( _visible ) {");
            }
            for (String[] setter : shapeSetters(shape)) {
                if (hasCode(setter[0])) {
                    places.markBlockUsed();
                    code.append(LS).append(visible ? "      " : "    ").append("shape.set").append(setter[1]).append("( ");
                    places.beginPlace(shape, setter[2]);
                    code.append(setter[0]).append(" ");
                    places.endPlace();
                    code.append(LS).append(");");
                }
            }
            code.append(visible ? LS + "    }" : "").append(blockEnd);
            if (places.endBlock() && !replicated) {
                dynamic.add(shape);
            }
            if (replicated) {
                code.append(docStartG).append(CodegenMessages.INTERNAL_METHOD_COMMENT).append(docEndG).append(indent20).append("@MireMexInternalCodegenAPI")
                        .append(privateIntFieldPrefix).append(shape.getName()).append(replicationGetterStart);
                places.beginPlace(shape, "ReplicationCode");
                code.append(ModelCodegenUtils.getCodeValueText(shape.getReplicationCode())).append(space172);
                places.endPlace();
                code.append(replicationEnd);
                code.append(docStartF).append(CodegenMessages.INTERNAL_METHOD_COMMENT).append(docEndF).append(indent18).append("@MireMexInternalCodegenAPI")
                        .append(protectedPrefix2).append(type).append(underscorePrefix).append(shape.getName()).append(createShapeMethodName).append(indexParamClose)
                        .append(generate(aoc, null, shape, shapePlaces, "shape", true, false, null, null)).append(returnShapeEnd).append(LS);
            }
        }
        for (String stage : new String[] { "BP0", "AP0" }) {
            code.append(indent21).append("@MireMexInternalCodegenAPI").append(createPersistentElementsPrefix).append(stage).append(createPersistentElementsSuffix);
            for (OMAbstractShape shape : shapes) {
                if (shape instanceof OMGroup != stage.equals("AP0")) {
                    continue;
                }
                code.append(generate(aoc, null, shape, shapePlaces, shape.getName(), false, dynamic.contains(shape), null, null));
            }
            for (EmbeddedObject eo : stage.equals("BP0") ? presented : List.<EmbeddedObject>of()) {
                // the embedded agent is set in doCreate, once it is created
                code.append(indent28).append(presentationName(eo)).append(newAssign).append("ShapeEmbeddedObjectPresentation( ").append(aoc.getName()).append(".this, SHAPE_DRAW_2D3D, true, ")
                        .append(CommonCodegenUtils.prepareDoubleForCodegen(eo.getPresentation().getX())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(eo.getPresentation().getY()))
                        .append(", 0.0, 0.0, false, true, null )").append(semicolon83);
            }
            for (Map.Entry<OMNetwork, List<OMAbstractMarkup>> network : stage.equals("BP0") ? markup.entrySet() : Map.<OMNetwork, List<OMAbstractMarkup>>of().entrySet()) {
                for (OMAbstractMarkup element : network.getValue()) {
                    code.append(indent28).append(element.getName()).append(newAssign).append(ModelCodegenUtils.getShapeClassName(element)).append("( ").append(aoc.getName())
                            .append(".this, SHAPE_DRAW_2D3D, true, ");
                    if (element instanceof OMPath path) {
                        code.append("true, PathDrawingType.PATH_LINE, ").append(hasCode(path.getLineColorCode()) ? path.getLineColorCode() : "null").append(", ")
                                .append(CommonCodegenUtils.prepareDoubleForCodegen(path.getLineWidth())).append(", ").append(((OMAbstractModelElement) ((IConnection) path).getSource()).getName()).append(", ")
                                .append(((OMAbstractModelElement) ((IConnection) path).getTarget()).getName()).append(", convertMarkupSegmentDescriptors_xjal( getElementProperty( \"").append(path.getName())
                                .append("\", IElementDescriptor.MARKUP_SEGMENTS ) ) )");
                    } else {
                        code.append(CommonCodegenUtils.prepareDoubleForCodegen(element.getX())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(element.getY()))
                                .append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(element.getZ())).append(" )");
                    }
                    code.append(semicolon83);
                }
                code.append(indent28).append(network.getKey().getName()).append(newAssign).append(NETWORK_CLASS).append("( ").append(aoc.getName()).append(".this, \"")
                        .append(network.getKey().getName()).append("\", SHAPE_DRAW_2D3D, 0.0, true, false");
                network.getValue().forEach(e -> code.append(", ").append(e.getName()));
                code.append(" )").append(semicolon83);
            }
            if (stage.equals("BP0") && !markup.isEmpty()) {
                code.append(indent28).append("_getNetworks_xjal = new INetwork[] { ").append(markup.keySet().stream().map(OMNetwork::getName).collect(java.util.stream.Collectors.joining(", ")))
                        .append(" }").append(semicolon83);
            }
            code.append(blockEndB2);
        }
        appendPresentationMembers(code);
        return written;
    }

    /** Writes the agent's presentation and icon fields and their getters. */
    private void appendPresentationMembers(StringBuffer code) {
        code.append(presentationFields).append(overrideAnnotation22).append(indent2b).append("@MireMexInternalCodegenAPI").append(getPresentationShapeMethod)
                .append(indent2c).append("@MireMexInternalCodegenAPI").append(getModelElementsShapeMethod);
    }

    /** The engine class of a network of nodes and paths. */
    private static final String NETWORK_CLASS = "com.miremex.engine.markup.Network";

    /** The field of the embedded object's presentation: the presentation's name, else the object's with "_presentation". */
    private static String presentationName(EmbeddedObject eo) {
        return eo.getPresentation().getName() != null ? eo.getPresentation().getName() : eo.getName() + "_presentation";
    }

    /** The properties of the shape that may be given as code: its code, the engine shape's setter and the property's name. */
    private static List<String[]> shapeSetters(OMAbstractShape shape) {
        List<String[]> setters = new ArrayList<>();
        if (shape instanceof OMRectangle r) {
            setters.addAll(List.of(new String[] { r.getXCode(), "X", "x Code" }, new String[] { r.getYCode(), "Y", "y Code" }, new String[] { r.getWidthCode(), "Width", "Width Code" },
                    new String[] { r.getHeightCode(), "Height", "Height Code" }, new String[] { r.getScaleXCode(), "ScaleX", "X Scale Code" }, new String[] { r.getScaleYCode(), "ScaleY", "Y Scale Code" },
                    new String[] { r.getRotationCode(), "Rotation", "Rotation Code" }, new String[] { r.getLineColorCode(), "LineColor", "Line Color Code" },
                    new String[] { r.getFillColorCode(), "FillColor", "Fill Color Code" }, new String[] { r.getLineWidthCode(), "LineWidth", "Line Width Code" }));
        } else if (shape instanceof OMRoundRectangle r) {
            setters.addAll(List.of(new String[] { r.getXCode(), "X", "x Code" }, new String[] { r.getYCode(), "Y", "y Code" }, new String[] { r.getWidthCode(), "Width", "Width Code" },
                    new String[] { r.getHeightCode(), "Height", "Height Code" }, new String[] { r.getScaleXCode(), "ScaleX", "X Scale Code" }, new String[] { r.getScaleYCode(), "ScaleY", "Y Scale Code" },
                    new String[] { r.getRadiusCode(), "Radius", "Radius Code" }, new String[] { r.getRotationCode(), "Rotation", "Rotation Code" },
                    new String[] { r.getLineColorCode(), "LineColor", "Line Color Code" }, new String[] { r.getFillColorCode(), "FillColor", "Fill Color Code" },
                    new String[] { r.getLineWidthCode(), "LineWidth", "Line Width Code" }));
        } else if (shape instanceof OMOval o) {
            setters.addAll(List.of(new String[] { o.getXCode(), "X", "x Code" }, new String[] { o.getYCode(), "Y", "y Code" }, new String[] { o.getRotationCode(), "Rotation", "Rotation Code" },
                    new String[] { o.getLineColorCode(), "LineColor", "Line Color Code" }, new String[] { o.getFillColorCode(), "FillColor", "Fill Color Code" },
                    // a circle takes its one radius from the X radius code
                    new String[] { o.getRadiusXCode(), o.isCircle() ? "Radius" : "RadiusX", "Radius X Code" }, new String[] { o.isCircle() ? null : o.getRadiusYCode(), "RadiusY", "Radius Y Code" },
                    new String[] { o.getScaleXCode(), "ScaleX", "X Scale Code" }, new String[] { o.getScaleYCode(), "ScaleY", "Y Scale Code" },
                    new String[] { o.getLineWidthCode(), "LineWidth", "Line Width Code" }));
        } else if (shape instanceof OMImage i) {
            setters.addAll(List.of(new String[] { i.getXCode(), "X", "x Code" }, new String[] { i.getYCode(), "Y", "y Code" }, new String[] { i.getWidthCode(), "Width", "Width Code" },
                    new String[] { i.getHeightCode(), "Height", "Height Code" }, new String[] { i.getScaleXCode(), "ScaleX", "X Scale Code" }, new String[] { i.getScaleYCode(), "ScaleY", "Y Scale Code" },
                    new String[] { i.getRotationCode(), "Rotation", "Rotation Code" }, new String[] { i.getImageIndexExpression(), "Index", "Image Index Code" }));
        } else if (shape instanceof OMLine l) {
            setters.addAll(List.of(new String[] { l.getXCode(), "X", "x Code" }, new String[] { l.getYCode(), "Y", "y Code" }, new String[] { l.getDXCode(), "Dx", "dX Code" },
                    new String[] { l.getDYCode(), "Dy", "dY Code" }, new String[] { l.getLineColorCode(), "Color", "Line Color Code" }));
        } else if (shape instanceof OMText t) {
            setters.addAll(List.of(new String[] { t.getXCode(), "X", "x Code" }, new String[] { t.getYCode(), "Y", "y Code" }, new String[] { t.getScaleXCode(), "ScaleX", "X Scale Code" },
                    new String[] { t.getScaleYCode(), "ScaleY", "Y Scale Code" }, new String[] { t.getRotationCode(), "Rotation", "Rotation Code" },
                    new String[] { t.getColorCode(), "Color", "Color Code" }, new String[] { t.getTextCode(), "Text", "Text Code" }, new String[] { t.getFontCode(), "Font", "Font Code" }));
        } else if (shape instanceof OMGroup g) {
            setters.addAll(List.of(new String[] { g.getXCode(), "X", "x Code" }, new String[] { g.getYCode(), "Y", "y Code" }, new String[] { g.getScaleXCode(), "ScaleX", "X Scale Code" },
                    new String[] { g.getScaleYCode(), "ScaleY", "Y Scale Code" }, new String[] { g.getRotationCode(), "Rotation", "Rotation Code" }));
        }
        return setters;
    }

    /** Whether the shape is of a kind written (not excluded; a group not replicated). */
    private static boolean isWrittenShape(OMAbstractGraphicalElement shape) {
        return !ModelCodegenUtils.isExcludedFromBuild(shape) && (shape instanceof OMRectangle || shape instanceof OMRoundRectangle || shape instanceof OMOval
                || shape instanceof Image || shape instanceof OMLine || shape instanceof OMText || shape instanceof OMGroup g && !ModelUtilities.isReplicated(g));
    }

    /** The engine shape's constructor arguments: draw mode, clickable, position and the static properties. */
    private void appendStaticShapeArguments(StringBuffer code, String container, OMAbstractShape shape) {
        String x = CommonCodegenUtils.prepareDoubleForCodegen(shape.getX()), y = CommonCodegenUtils.prepareDoubleForCodegen(shape.getY());
        String mode = shape.getDrawMode() == null ? "SHAPE_DRAW_2D3D" : shape.getDrawMode().name();
        boolean clickable = hasCode(shape.getOnClickCode());
        if (shape instanceof OMGroup g) {
            code.append(container).append(".this, ").append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, ")
                    .append(CommonCodegenUtils.prepareDoubleForCodegen(g.getRotation())).append(", new Object[] { ");
            code.append(g.getChildren().stream().filter(c -> c instanceof OMAbstractShape child && isWrittenShape(child)).map(OMAbstractModelElement::getName).collect(java.util.stream.Collectors.joining(", "))).append(" }");
        } else if (shape instanceof OMText t) {
            String align = t.getAlignment() == null ? "LEFT" : t.getAlignment().name();
            code.append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, 0.0, ")
                    .append(ModelCodegenUtils.getColorCode(t.getClass(), "Color", t.getColor())).append(", \"").append(ModelUtilities.prepareUserTextForCodegen(t.getText() == null ? "" : t.getText()))
                    .append("\", _").append(t.getName()).append("_Font, ALIGNMENT_").append(align);
        } else if (shape instanceof OMLine l) {
            code.append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, ").append(ModelCodegenUtils.getColorCode(l.getClass(), "Line Color", l.getLineColor()))
                    .append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(l.getDX())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(l.getDY())).append(", 0.0, ")
                    .append(CommonCodegenUtils.prepareDoubleForCodegen(l.getLineWidth())).append(", 0.0, LINE_STYLE_SOLID");
        } else if (shape instanceof Image i) {
            // the image files are resources of the model's package
            code.append(container).append(".this, ").append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, 0.0, ")
                    .append(CommonCodegenUtils.prepareDoubleForCodegen(i.getWidth())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(i.getHeight())).append(", \"/")
                    .append(i.getModel().getJavaPackageName().replace('.', '/')).append("/\", new String[] { ")
                    .append(i.getImageFileNames().stream().map(f -> "\"" + ModelUtilities.prepareUserTextForCodegen(f) + "\"").collect(java.util.stream.Collectors.joining(", "))).append(" }");
        } else if (shape instanceof OMRoundRectangle r) {
            code.append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, ").append(ModelCodegenUtils.getColorCode(r.getClass(), "Line Color", r.getLineColor()))
                    .append(", null, ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getWidth())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getHeight()))
                    .append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getRadius())).append(", 1.0, LINE_STYLE_SOLID");
        } else if (shape instanceof OMOval o) {
            code.append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, 0.0, ")
                    .append(ModelCodegenUtils.getColorCode(o.getClass(), "Line Color", o.getLineColor())).append(", null, ").append(CommonCodegenUtils.prepareDoubleForCodegen(o.getRadiusX()))
                    .append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(o.isCircle() ? o.getRadiusX() : o.getRadiusY())).append(", 10.0, 1.0, LINE_STYLE_SOLID");
        } else if (shape instanceof OMRectangle r) {
            code.append(mode).append(", ").append(clickable).append(", ").append(x).append(", ").append(y).append(", 0.0, ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getRotation()))
                    .append(", ").append(ModelCodegenUtils.getColorCode(r.getClass(), "Line Color", r.getLineColor())).append(", null, ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getWidth()))
                    .append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(r.getHeight())).append(", 10.0, 1.0, LINE_STYLE_SOLID");
        }
    }

    /**
     * Writes the class of an agent type: its parameters (fields, default values and
     * setParametersToDefaultValues), plain variables (fields set up in doCreate), collections,
     * events (by the event generator; started in doStart and destroyed in onDestroy), table
     * functions, functions and action charts (methods), links to agents, ports, the element descriptors read from the
     * class's ".data" resource and its constructors. User code stands in the markers as code
     * places of its elements.
     */
    public String generateForModel(Model model, ActiveObjectClass activeObjectClass, ModelDescription description, List<ISourceMarker> markers, long sourceVersion) {
        StringBuffer code = new StringBuffer();
        CodePlaceWriter places = new CodePlaceWriter(this, code, markers, sourceVersion, model);
        String name = activeObjectClass.getName();
        code.append(packageKeyword).append(model.getJavaPackageName()).append(importSemicolonLine);
        code.append(ImportsGenerator.DEFAULT.generateImports(model, name));
        code.append(LS).append("import static com.miremex.engine.Utilities.*;").append(LS);
        code.append(publicClassPrefix).append(name).append(extendsKeyword);
        OMActiveObjectClass superClass = ModelUtilities.getSuperClass(activeObjectClass);
        code.append(superClass != null ? superClass.getName() : agentTypeName).append(openBraceLine);

        List<OMParameter> parameters = new ArrayList<>();
        for (OMParameter p : activeObjectClass.getParameters()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(p)) {
                parameters.add(p);
                String type = ModelUtilities.getGeneratedType(p);
                code.append(StringElementAndCommentSeparation).append(type).append(StringElementAndCommentSeparation_space).append(p.getName()).append(StringCommentAndElementSeparation_newLine);
                code.append(StringForSetVariable).append(type).append(StringForSetVariable_variableName).append(p.getName()).append(StringForIsVariableDef)
                        .append(name).append(StringForIsVariableDef_space).append("self").append(StringForThisAssignementExpression).append(StringForIsVariableDefReturn_newLine);
                places.beginPlace(p, "Default Value");
                code.append(ModelCodegenUtils.getCodeValueText(p.getDefaultValue()));
                places.endPlace();
                code.append(StringForIsVariableDefReturn_semicolon).append(StringForIsVariableDefReturn_end);
                String n = p.getName();
                code.append(LN_Public_void_Setter_Start).append(n).append(LN_XJAL_ID_SET_ValueIF_Start).append(type).append(LN_XJAL_ID_SET_ValueIF_Mid).append(n)
                        .append(LN_XJAL_ID_SET_ValueIF_End).append(type).append(LN_XJAL_ID_SET_Body_Start).append(n).append(LN_XJAL_ID_SET_Body_NewLine).append(n)
                        .append(LN_XJAL_ID_SET_Body_Mid).append(n).append(LN_XJAL_ID_SET_Body_End).append(n).append(OnChange_variable_Mid).append(n)
                        .append(OnChange_variable_End).append(n).append(OnChange_variable_Body_Start).append(n).append(OnChange_variable_Body_Mid).append(n)
                        .append(OnChange_variable_Body_End).append(OnChange_variable_override).append(n).append(OnChange_variable_override_Mid).append(type)
                        .append(OnChange_variable_override_Mid_End).append(OnChange_variable_override_newLine);
                if (hasCode(p.getOnChangeCode())) {
                    places.beginPlace(p, "On Change Code");
                    code.append(p.getOnChangeCode());
                    places.endPlace();
                }
                code.append(closeAndIndent4);
            }
        }
        if (!parameters.isEmpty()) {
            code.append(SetDefaults_start);
            for (OMParameter p : parameters) {
                code.append(SetDefaults_indent).append(p.getName()).append(SetDefaults_assign).append(p.getName()).append(SetDefaults_call);
            }
            code.append(SetDefaults_end).append(LS);
        }

        List<OMPlainVariable> variables = new ArrayList<>();
        for (OMPlainVariable v : activeObjectClass.getPlainVariables()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(v)) {
                variables.add(v);
                code.append(StringElementAndCommentSeparation).append(ModelUtilities.getGeneratedType(v)).append(StringElementAndCommentSeparation_space).append(v.getName()).append(StringCommentAndElementSeparation_newLine);
            }
        }

        for (CollectionVariable v : activeObjectClass.getCollectionVariables()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(v)) {
                code.append(LS).append("  ");
                if (v.getAccessType() != null && v.getAccessType() != AccessTypeEnum.defaultAccess) {
                    code.append(v.getAccessType()).append(" ");
                }
                code.append(v.isStaticVariable() ? "static " : "").append(v.getCollectionClass());
                ModelCodegenUtils.appendCollectionTypeParameters(code, v);
                code.append(" ").append(v.getName()).append(" = new ").append(v.getCollectionClass());
                ModelCodegenUtils.appendCollectionTypeParameters(code, v);
                code.append("();").append(LS);
            }
        }

        boolean equations = description != null && !description.getParameters().isEmpty();
        if (equations) {
            for (PropertyDescriptor d : description.getParameters()) {
                code.append(StringElementAndCommentSeparation).append("double").append(StringElementAndCommentSeparation_space).append(d.getName()).append(StringCommentAndElementSeparation_newLine);
            }
        }

        List<OMEvent> events = new ArrayList<>();
        List<RecurringEventInfo> timeouts = new ArrayList<>();
        for (OMEvent e : activeObjectClass.getEvents()) {
            if (ModelCodegenUtils.isExcludedFromBuild(e)) {
                continue;
            }
            if (e.getTriggerType() == EventTriggerTypeEnum.timeout) {
                timeouts.add(new RecurringEventInfo(e, e.getName(), true, e.getName(), e.getMode(), e.getTimeout(), e.getTimeoutEventProperties(), false));
            } else {
                events.add(e);
            }
        }
        List<ICodePlace> eventPlaces = new ArrayList<>();
        int offset = code.length();
        code.append(EventCodeGenerator.create(lineSeparator).generateEventCode(events, timeouts, model, activeObjectClass, eventPlaces, null));
        ModelCodegenUtils.shiftMarkerPositions(eventPlaces, 0, offset);
        markers.addAll(eventPlaces);

        List<OMStatechart> statecharts = new ArrayList<>();
        for (OMStatechart statechart : activeObjectClass.getStatecharts()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(statechart)) {
                statecharts.add(statechart);
            }
        }
        List<ICodePlace> statechartPlaces = new ArrayList<>();
        offset = code.length();
        code.append(StatechartCodeGenerator.create(lineSeparator).generateStatechartCode(statecharts, new ArrayList<>(), model, activeObjectClass, superClass, statechartPlaces, null));
        ModelCodegenUtils.shiftMarkerPositions(statechartPlaces, 0, offset);
        markers.addAll(statechartPlaces);
        if (equations) {
            appendEquations(code, places, name, description);
        }
        for (TableFunction t : activeObjectClass.getTableFunctions()) {
            if (ModelCodegenUtils.isExcludedFromBuild(t)) {
                continue;
            }
            List<OMTableFunctionValue> points = new ArrayList<>(t.getValues());
            points.sort(java.util.Comparator.comparingDouble(OMTableFunctionValue::getArgument));
            String n = t.getName(), modifiers = (t.getAccess() != null && t.getAccess() != AccessTypeEnum.defaultAccess ? t.getAccess() + " " : "") + (t.isStaticFunction() ? "static " : "");
            code.append(LS).append("  ").append(t.isStaticFunction() ? "static " : "").append("final TableFunction ").append(n).append(" = new TableFunction( new double[] { ");
            code.append(points.stream().map(p -> CommonCodegenUtils.prepareDoubleForCodegen(p.getArgument())).collect(java.util.stream.Collectors.joining(", "))).append(" }, new double[] { ");
            code.append(points.stream().map(p -> CommonCodegenUtils.prepareDoubleForCodegen(p.getValue())).collect(java.util.stream.Collectors.joining(", "))).append(" },");
            code.append(LS).append("    ").append(ModelCodegenUtils.getEngineConstant(t.getInterpolationMethod())).append(", ").append(t.getApproximationOrder()).append(", ")
                    .append(ModelCodegenUtils.getEngineConstant(t.getOutOfRangeBehaviour())).append(", ").append(CommonCodegenUtils.prepareDoubleForCodegen(t.getOutOfRangeCustomValue())).append(" );");
            code.append(LS).append("  ").append(modifiers).append("final double ").append(n).append("( double x ) { return ").append(n).append(".get( x ); }").append(LS);
        }
        for (Function f : activeObjectClass.getFunctions()) {
            if (ModelCodegenUtils.isExcludedFromBuild(f)) {
                continue;
            }
            code.append(LS);
            appendDescriptionIndented(code, f, 1);
            code.append(LS).append("  ");
            if (f.getAccess() != null && f.getAccess() != AccessTypeEnum.defaultAccess) {
                code.append(f.getAccess()).append(" ");
            }
            code.append(f.isStaticFunction() ? "static " : "").append(ModelCodegenUtils.isVoidFunction(f) ? "void" : f.getReturnType()).append(" ").append(f.getName()).append("( ");
            code.append(f.getArguments().stream().map(a -> a.getType() + " " + a.getName()).collect(java.util.stream.Collectors.joining(", "))).append(" ) {").append(LS);
            if (f.getBody() != null) {
                places.beginPlace(f, "Body");
                code.append(f.getBody()).append(" ");
                places.endPlace();
            }
            code.append(LS).append("  }").append(LS);
        }
        ActionChartCodeGenerator actionCharts = ActionChartCodeGenerator.create(lineSeparator);
        for (AbstractModelElement child : activeObjectClass.getChildren()) {
            if (child instanceof OMActionChart chart && !ModelCodegenUtils.isExcludedFromBuild(chart)) {
                List<ICodePlace> chartPlaces = new ArrayList<>();
                offset = code.length();
                code.append(actionCharts.generateActionChart(chart, chartPlaces, false, 1, null)).append(LS);
                ModelCodegenUtils.shiftMarkerPositions(chartPlaces, 0, offset);
                markers.addAll(chartPlaces);
            }
        }
        List<ICodePlace> linkPlaces = new ArrayList<>();
        offset = code.length();
        code.append(LinkAnimationCodeWriter.create(lineSeparator).generateLinkAnimations(activeObjectClass, ModelCodegenUtils.getOwnAgentLinks(activeObjectClass), linkPlaces, null));
        ModelCodegenUtils.shiftMarkerPositions(linkPlaces, 0, offset);
        markers.addAll(linkPlaces);
        List<OMPort> ports = new ArrayList<>();
        for (OMPort port : activeObjectClass.getPorts()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(port)) {
                ports.add(port);
            }
        }
        List<ICodePlace> portPlaces = new ArrayList<>();
        offset = code.length();
        code.append(PortCodeGenerator.create(lineSeparator).generatePortCode(model, activeObjectClass, ports, portPlaces, null));
        ModelCodegenUtils.shiftMarkerPositions(portPlaces, 0, offset);
        markers.addAll(portPlaces);
        List<EmbeddedObject> embedded = new ArrayList<>();
        for (EmbeddedObject eo : activeObjectClass.getEmbeddedObjects()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(eo)) {
                embedded.add(eo);
            }
        }
        appendEmbeddedObjects(code, places, embedded);
        List<EmbeddedObject> presented = new ArrayList<>();
        for (EmbeddedObject eo : embedded) {
            if (!eo.isReplicatedFlag() && eo.getPresentation() != null) {
                presented.add(eo);
            }
        }
        List<OMAbstractGraphicalElement> shapes = appendShapes(code, places, activeObjectClass, superClass, markers, presented);

        code.append(javadocStart1).append(CodegenMessages.CONSTRUCTOR_DESCRIPTION).append(publicCtorHeader1).append(name).append(ctorParamsPrefix).append(name).append(ctorBody1);
        code.append(overrideAnnotation10).append(indent2n).append("@MireMexInternalCodegenAPI").append(instantiateBaseStructureHeader);
        code.append(instantiateBaseStructureThisHeader);
        for (EmbeddedObject eo : embedded) {
            if (!eo.isReplicatedFlag()) {
                code.append(indent4i).append(eo.getName()).append(instantiateAssign).append(eo.getName()).append(xjalCallEnd4);
            }
        }
        if (!shapes.isEmpty()) {
            code.append(createPersistentElementsStart).append("BP0").append(xjalCallSuffix);
        }
        code.append(closeBraceAndIndent1);
        code.append(simpleCtorDoc1).append(name).append(ctorSignatureEnd).append(closeAndIndent2);

        code.append(overrideAnnotation10).append(indent2r).append("@MireMexInternalCodegenAPI").append(doCreateHeader);
        code.append(setupPlainVariablesPrefix).append(name).append(setupPlainVariablesSuffix);
        if (!shapes.isEmpty()) {
            // groups are made of the shapes made in the constructor
            code.append(createPersistentElementsStart).append("AP0").append(xjalCallSuffix);
        }
        // the presentation holds the top-level shapes (an agent in a space is shown by it, shapes or not)
        code.append(presentationGroupStart).append(name).append(presentationGroupArgs);
        for (OMAbstractGraphicalElement shape : shapes) {
            if (!(shape.getParent() instanceof OMGroup)) {
                code.append(commaPresA).append(shape instanceof OMEmbeddedObjectPresentation p ? presentationName((EmbeddedObject) p.getOwner()) : shape.getName());
            }
        }
        code.append(closeParenSpace);
        for (OMAbstractGraphicalElement shape : shapes) {
            if (shape instanceof OMAbstractShape replicated && ModelUtilities.isReplicated(replicated)) {
                code.append(indentFourH2).append(shape.getName()).append(createShapesCall);
            }
        }
        code.append(instantiatePopulationsCall);
        code.append(OmniverseConnectorCodeWriter.generate(activeObjectClass, lineSeparator));
        // the embedded objects in this agent's environment, laid out as its environment says
        List<EmbeddedObject> inEnvironment = new ArrayList<>();
        for (EmbeddedObject eo : embedded) {
            if (eo.isInEnvironment()) {
                inEnvironment.add(eo);
            }
        }
        EnvironmentProperties environment = activeObjectClass.getEnvironmentProperties();
        if (superClass == null) {
            // an agent type extending another takes the space its super type's doCreate set up
            appendEnvironmentSetup(code, activeObjectClass, environment);
        }
        boolean laidOut = !inEnvironment.isEmpty() && environment.getLayoutType() != LayoutTypeEnum.USER_DEF
                && ModelUtilities.getSpaceType(activeObjectClass) != SpaceTypeEnum.GIS;
        if (laidOut) {
            code.append(setLayoutTypeStart).append(ModelCodegenUtils.getEngineConstant(environment.getLayoutType())).append(closeParenSemi9);
        }
        for (EmbeddedObject eo : inEnvironment) {
            if (eo.isReplicatedFlag()) {
                code.append(indentFourO).append(eo.getName()).append(setEnvironmentCall);
            }
        }
        for (EmbeddedObject eo : embedded) {
            String n = eo.getName();
            if (eo.isReplicatedFlag()) {
                code.append(LS).append("    for ( int i = 0; i < ").append(n).append(".size(); i++ ) {").append(LS).append("      ").append(n).append(".callSetupParameters( ")
                        .append(n).append(".get( i ), i );").append(LS).append("      ").append(n).append(".callCreate( ").append(n).append(".get( i ), i );").append(LS).append("    }");
            } else {
                code.append(indentFourC).append("setupParameters_").append(n).append("_xjal( ").append(n).append(", 0, null );").append(indentFourC).append(n).append(".create();");
            }
        }
        for (EmbeddedObject eo : presented) {
            code.append(indent25).append(presentationName(eo)).append(setEmbeddedObjectCall).append(eo.getName()).append(closeCallSuffix8);
        }
        if (equations) {
            code.append(setupInitialConditionsStart).append(name).append(classCallEnd).append(registerAgentCall);
        }
        code.append(closeAndIndent4);
        code.append(privateSetupPlainVariablesHeader).append(name).append(setupPlainVariablesTail);
        for (OMPlainVariable v : variables) {
            if (v.getInitialValue() != null && hasCode(ModelCodegenUtils.getCodeValueText(v.getInitialValue()))) {
                code.append(thisAssignStart2).append(v.getName()).append(" = ");
                places.beginPlace(v, "Initial Value");
                code.append(ModelCodegenUtils.getCodeValueText(v.getInitialValue()));
                places.endPlace();
                code.append(semicolon22);
            }
        }
        code.append(closeAndIndent4);

        code.append(overrideAnnotation10).append(indent2r).append("@MireMexInternalCodegenAPI").append(doStartHeader);
        for (OMEvent e : activeObjectClass.getEvents()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
                code.append(indentFourC).append(e.getName()).append(startCallA);
            }
        }
        for (OMStatechart statechart : statecharts) {
            code.append(indentFourD).append(statechart.getName()).append(startCallB);
        }
        if (!inEnvironment.isEmpty()) {
            // a network built on distances follows the layout; the others are laid out after
            boolean distanceBased = environment.getNetworkType() == NetworkTypeEnum.DISTANCE_BASED;
            if (!distanceBased) {
                code.append(applyNetworkCall);
            }
            if (laidOut) {
                code.append(applyLayoutCall);
            }
            if (distanceBased) {
                code.append(applyNetworkCallB);
            }
        }
        for (EmbeddedObject eo : embedded) {
            code.append(indentFourC).append(eo.isReplicatedFlag() ? "for ( Agent a : " + eo.getName() + " ) a" : eo.getName()).append(startCallA);
        }
        code.append(closeBlockFour);
        if (!events.isEmpty() || !statecharts.isEmpty()) {
            // rate and condition events and the statecharts' transitions are re-evaluated when the agent changes
            code.append(commentPrefixA).append(onChangeHeader);
            for (OMEvent e : events) {
                code.append(indentFourH).append(e.getName()).append(onChangeCall);
            }
            for (OMStatechart statechart : statecharts) {
                code.append(indentFourI2).append(statechart.getName()).append(onChangeCallB);
            }
            code.append(closeBlockEight);
        }
        code.append(overrideAnnotation10).append(indentTwoI).append("@MireMexInternalCodegenAPI").append(onDestroyHeader);
        for (OMEvent e : activeObjectClass.getEvents()) {
            if (!ModelCodegenUtils.isExcludedFromBuild(e)) {
                code.append(indentFourJ).append(e.getName()).append(onDestroyCall);
            }
        }
        for (OMStatechart statechart : statecharts) {
            code.append(indentFourK).append(statechart.getName()).append(onDestroyCallB);
        }
        if (equations) {
            code.append(unregisterAgentCall);
        }
        code.append(superOnDestroyBlock);
        // the element descriptors come from the class's ".data" resource the build writes beside it
        code.append(elementDescriptorsFieldStart).append(name).append(elementDescriptorsFieldEnd).append(elementDescriptorsGetterHeader);
        code.append(indent2r).append("@MireMexInternalCodegenAPI").append(indent2r).append(serialVersionUidPrefix).append(sourceVersion).append(serialVersionUidSuffix);
        code.append(LS).append("}").append(LS);
        return code.toString();
    }

}
